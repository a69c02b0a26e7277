/*
 * Rewrites one SQL statement by resolving it into nested DML blocks, letting a per-type parser
 * place pins in each block, and then rebuilding the text with injector output written at every
 * pin. All per-call state (the SQL, the mid, the output buffer and the cursor) lives in a
 * ThreadLocal context, so one instance can serve concurrent callers. Injectors call back through
 * this object as their build context, so the accessors below work only between the set and remove
 * inside reform. Parsing of the whole block tree must finish before building starts, because
 * building reads the pins that parsing placed.
 */
package com.el.edp.dam.support;

import com.el.edp.dam.support.cursor.EdpDamDmlBlock;
import com.el.edp.dam.support.cursor.EdpDamSqlBlock;
import com.el.edp.dam.support.cursor.EdpDamSqlBlockCursor;
import com.el.edp.dam.support.cursor.EdpDamSqlFragment;
import com.el.edp.dam.support.injector.EdpDamDmlPinInjector;
import com.el.edp.dam.support.parser.EdpDamDmlDeleteParser;
import com.el.edp.dam.support.parser.EdpDamDmlInsertParser;
import com.el.edp.dam.support.parser.EdpDamDmlParser;
import com.el.edp.dam.support.parser.EdpDamDmlSelectParser;
import com.el.edp.dam.support.parser.EdpDamDmlType;
import com.el.edp.dam.support.parser.EdpDamDmlUpdateParser;
import com.el.edp.dam.support.parser.EdpDamSqlBlockParser;
import com.el.edp.dam.support.parser.pin.EdpDamDmlPin;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.concurrent.ThreadSafe;

import lombok.extern.slf4j.Slf4j;

/**
 * SQL 语句改写
 * <ul>
 *     <li>动态创建： select pin will be created on specify fragment</li>
 *     <li>租户数据授权： auth scope will be appended on every select pin</li>
 *     <li>数据访问审计： created and modified columns will be injected on modify pin</li>
 * </ul>
 */
@Slf4j
@ThreadSafe
public class EdpDamDmlReformer implements EdpDamSqlReformer, EdpDamSqlBuildContext {

    /**
     * Parser per DML type; toMap throws at class initialisation if two parsers report the same
     * type, and a block whose type has no entry is simply not parsed.
     */
    private static final Map<EdpDamDmlType, EdpDamSqlBlockParser> parsers = Stream
            .of(new EdpDamDmlSelectParser(), new EdpDamDmlUpdateParser(),
                    new EdpDamDmlInsertParser(), new EdpDamDmlDeleteParser())
            .collect(Collectors.toMap(EdpDamDmlParser::getType, Function.identity()));

    private static Optional<EdpDamSqlBlockParser> getBlockParser(EdpDamDmlBlock block) {
        return Optional.ofNullable(parsers.get(block.getDmlType()));
    }

    // begin: thread safe context
    private final List<EdpDamDmlPinInjector> injectors;
    /**
     * Holds the current thread's reform context only while reform is running.
     */
    private final ThreadLocal<EdpDamDmlReformContext> context;
    // end: thread safe context

    public EdpDamDmlReformer(final List<EdpDamDmlPinInjector> injectors) {
        this.context = new ThreadLocal<>();
        this.injectors = injectors;
    }

    /**
     * This and the accessors below throw NullPointerException when called outside reform, since
     * the thread then has no context.
     */
    public void enableDebug() {
        this.context.get().enableDebug();
    }

    public String getMid() {
        return this.context.get().getMid();
    }

    public StringBuilder getBuf() {
        return this.context.get().getBuf();
    }

    public String getSqlPart(int base, int from, int to) {
        return this.context.get().getSqlPart(base, from, to);
    }

    public String reform(String sql, String mid) {
        log.debug("[EDP-DAM] reform sql: {}", sql);

        context.set(EdpDamDmlReformContext.of(sql, mid));
        try {
            // Blocks are resolved on an upper-cased copy, while the output text is copied from the
            // context built from the sql as given.
            EdpDamDmlBlock block = EdpDamDmlBlock.resolve(sql.toUpperCase());

            parseBlock(block);

            StringBuilder buf = getBuf();
            // The buffer is emptied before building, so the result holds only this statement's
            // text.
            buf.setLength(0);

            buildBlock(block);

            return buf.toString();
        } finally {
            // Removed also when parsing or an injector throws, which keeps this call's state off a
            // pooled thread.
            context.remove();
        }
    }

    /**
     * Depth-first: a parser is bound to this block through the shared cursor, then each sub-block
     * is parsed, and the debug dump is printed once, from the root.
     */
    private void parseBlock(EdpDamDmlBlock block) {
        EdpDamSqlBlockCursor cursor = context.get().getCursor();

        getBlockParser(block).ifPresent((parser) -> parser.parse(cursor.bind(block)));

        for (EdpDamSqlBlock sub : block.getSubBlocks()) {
            parseBlock((EdpDamDmlBlock) sub);
        }

        if (cursor.isDebug() && block.rootBlock()) {
            block.debug("");
        }
    }

    /**
     * Fragments alternate with sub-blocks, so a block with n sub-blocks needs n+1 fragments; for
     * "SELECT … FROM (SELECT …) T" the first fragment is offset from the block's open position and
     * the second from the sub-block's close position.
     */
    private void buildBlock(EdpDamSqlBlock block) {
        Iterator<EdpDamSqlFragment> fi = block.getFragments().iterator();
        buildFragment(block.getOpenAt(), fi.next());

        for (EdpDamSqlBlock sub : block.getSubBlocks()) {
            this.buildBlock(sub);

            buildFragment(sub.getCloseAt(), fi.next());
        }
    }

    /**
     * Pin positions are relative to origin and are expected in ascending order; with pins at 10
     * and 25 and an end of 40, the text [0,10) is copied, then the first pin's SQL, then [10,25),
     * the second pin's SQL, and finally [25,40).
     */
    private void buildFragment(int origin, EdpDamSqlFragment fragment) {
        StringBuilder buf = getBuf();
        int offset = 0;
        for (EdpDamDmlPin pin : fragment.getPins()) {
            buf.append(getSqlPart(origin, offset, pin.getAt()));
            buildFragmentPin(pin);
            offset = pin.getAt();
        }
        buf.append(getSqlPart(origin, offset, fragment.end()));
    }

    /**
     * Every injector that supports the pin for the current mid appends its SQL, in list order.
     */
    private void buildFragmentPin(EdpDamDmlPin pin) {
        injectors.stream()
                .filter((injector) -> injector.supports(pin, getMid()))
                .forEach((injector) -> injector.buildSql(this, pin));
    }
}
