package com.el.edp.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.RequestEntity;
import org.springframework.http.ResponseEntity;
import org.springframework.util.FileSystemUtils;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestClientResponseException;
import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.UriComponentsBuilder;

public abstract class EdpIOUtil {

    public static final String EDP_CHARSET = "UTF-8";

    /**
     * Zips the files into a new temp file, naming each entry by its index and path; empty when
     * there is no file.
     */
    public static Optional<Path> zipFiles(List<Path> files, BiFunction<Integer, Path, String> entryName) {
        if (files.isEmpty()) {
            return Optional.empty();
        }
        try {
            Path zip = Files.createTempFile("edp-pack-", ".zip");
            try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
                for (int i = 0; i < files.size(); i++) {
                    out.putNextEntry(new ZipEntry(entryName.apply(i, files.get(i))));
                    Files.copy(files.get(i), out);
                    out.closeEntry();
                }
            }
            return Optional.of(zip);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Moves a file or directory; a directory moved onto an existing one is merged into it.
     */
    public static void move(Path from, Path to) throws IOException {
        if (Files.isDirectory(from) && Files.isDirectory(to)) {
            List<Path> children;
            try (Stream<Path> list = Files.list(from)) {
                children = list.collect(Collectors.toList());
            }
            for (Path child : children) {
                move(child, to.resolve(child.getFileName().toString()));
            }
            Files.delete(from);
        } else {
            Files.createDirectories(to.toAbsolutePath().getParent());
            Files.move(from, to, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Deletes a file or a directory with all it holds; a missing path is no error.
     */
    public static void delete(Path path) throws IOException {
        FileSystemUtils.deleteRecursively(path);
    }

    public static String encodeUrl(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }

    /**
     * A request to the url with the params as its query, carrying the caller's cookies and
     * authorization.
     */
    public static RequestEntity<Object> buildRequestEntity(HttpServletRequest request, HttpMethod method,
                                                           String url, MultiValueMap<String, String> params) {
        RequestEntity.BodyBuilder builder = RequestEntity.method(method,
                UriComponentsBuilder.fromHttpUrl(url).queryParams(params).build().encode().toUri());
        for (String header : new String[]{HttpHeaders.COOKIE, HttpHeaders.AUTHORIZATION}) {
            String value = request.getHeader(header);
            if (value != null) {
                builder.header(header, value);
            }
        }
        return builder.body(null);
    }

    /**
     * Sends the request; an error status comes back as the response, not as an exception.
     */
    public static ResponseEntity<Object> sendHttpRequest(RestTemplate restTemplate, RequestEntity<Object> request) {
        try {
            ResponseEntity<String> response = restTemplate.exchange(request, String.class);
            return ResponseEntity.status(response.getStatusCode()).headers(response.getHeaders())
                    .body(response.getBody());
        } catch (RestClientResponseException e) {
            return ResponseEntity.status(e.getRawStatusCode()).body(e.getResponseBodyAsString());
        }
    }
}
