package com.el.edp.sfs.support.service;

import com.el.edp.EdpAppProperties;

import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import org.springframework.data.redis.core.RedisTemplate;

/**
 * Keeps each pack id in Redis, as {@code <app code>:sfs:pack:<id>} holding the pack file's path.
 */
@RequiredArgsConstructor
public class EdpSfsPackIdServiceImpl implements EdpSfsPackIdService {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final int packIdDuration;

    private final EdpAppProperties appProperties;

    private final RedisTemplate<Object, Object> redisTemplate;

    @Override
    public Optional<String> getPackFile(long packId) {
        return Optional.ofNullable((String) redisTemplate.opsForValue().get(keyOf(packId)));
    }

    @Override
    public Long generatePackId(Path packFile) {
        // A random id of 53 bits: not guessable, and read from JSON by a browser without loss.
        long packId = RANDOM.nextLong() >>> 11;
        redisTemplate.opsForValue().set(keyOf(packId), packFile.toAbsolutePath().toString(),
                Duration.ofSeconds(packIdDuration));
        return packId;
    }

    private String keyOf(long packId) {
        return appProperties.getCode() + ":sfs:pack:" + packId;
    }
}
