/*
 * Drives the file-storage endpoints under /eds/api/sfs through MockMvc. Each request carries a
 * user and a URL-safe Base64 token whose JSON lists repository locations and a grant URL. The
 * grant URL points at a local HTTP server that answers 200 only for user tester. Each test gets
 * its own repository code with MAX_SIZE 10 and shares one MockHttpSession, so temp uploads keep
 * the temp key stored there. Cleanup removes the repository and item rows, the repository
 * directory and any session temp directory.
 */
package com.el.edp.sfs;

import com.el.edp.EdpTestBase;
import com.el.edp.sfs.api.java.EdpSfsLocation;
import com.el.edp.sfs.support.service.EdpSfsDirectoryService;
import com.el.edp.sfs.support.service.EdpSfsPackIdService;
import com.el.edp.sfs.support.service.EdpSfsTempCleaner;
import com.el.edp.util.EdpIOUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpSessionEvent;

import lombok.val;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.ResultActions;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class EdpSfsTest extends EdpTestBase {

    /**
     * One server is shared by all tests: it is started before the first and stopped after the
     * last.
     */
    static HttpServer grantServer;

    @Autowired
    EdpSfsDirectoryService directoryService;

    @Autowired
    EdpSfsTempCleaner tempCleaner;

    @Autowired
    EdpSfsPackIdService packIdService;

    /**
     * JUnit makes a new instance per test, so each test gets a fresh repository code and cannot
     * meet rows or directories left by another run.
     */
    final String repo = "test-sfs-" + System.nanoTime();

    final MockHttpSession session = new MockHttpSession();

    /** The issuing application's grant URL: grants user "tester" only. */
    @BeforeAll
    static void startGrantServer() throws IOException {
        // Port 0 lets the system pick a free port; token reads the actual port back from the
        // server's address.
        grantServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        grantServer.createContext("/grant", exchange -> {
            // The decision rests only on the query string containing user=tester. A length of -1
            // sends the status with no response body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getQuery().contains("user=tester") ? 200 : 403, -1);
            exchange.close();
        });
        grantServer.start();
    }

    @AfterAll
    static void stopGrantServer() {
        grantServer.stop(0);
    }

    @BeforeEach
    void addRepo() {
        // MAX_SIZE is 10 and each uploaded file's content is its own name. So "a.txt" (5 bytes)
        // fits, while "too-long.txt" (12 bytes) is refused with NG_FILE_SIZE.
        jdbc.update("INSERT INTO PS_SFS_REPO (REPO_CODE, REPO_NAME, MAX_SIZE) VALUES (?, 'Test', 10)", repo);
    }

    @AfterEach
    void clean() throws IOException {
        jdbc.update("DELETE FROM PS_SFS_REPO WHERE REPO_CODE = ?", repo);
        jdbc.update("DELETE FROM PS_SFS_ITEM WHERE REPO_CODE = ?", repo);
        EdpIOUtil.delete(Paths.get(directoryService.getRepoRootPath(), repo));
        val tempKey = EdpSfsLocation.getTempKey(session);
        // A temp directory exists only if an upload stored a temp key in the session.
        if (tempKey.isPresent()) EdpIOUtil.delete(Paths.get(directoryService.getTempRootPath(), tempKey.get()));
    }

    String location(String dataKey, boolean temp) {
        // Every location uses class path "docs". dataKey is empty for a fresh temp upload, or the
        // temp key for an existing one.
        return String.format("{\"repoCode\":\"%s\",\"clsPath\":\"docs\",\"dataKey\":\"%s\",\"temp\":%s}", repo, dataKey, temp);
    }

    String token(String... locations) {
        val json = "{\"grantUrl\":\"http://127.0.0.1:" + grantServer.getAddress().getPort() + "/grant\","
                + "\"locations\":[" + String.join(",", locations) + "]}";
        // URL-safe Base64 keeps the token usable as a plain request parameter.
        return Base64.getUrlEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    ResultActions upload(String location, String... names) throws Exception {
        val request = multipart("/eds/api/sfs/upload");
        // All parts share the field name "file", and each body is the name's bytes, so downloads
        // can be checked against the name.
        for (String name : names) request.file(new MockMultipartFile("file", name, "text/plain", name.getBytes()));
        return mvc.perform(request.param("token", token(location)).param("user", "tester").session(session));
    }

    ResultActions postAs(String user, String url, String... locations) throws Exception {
        return mvc.perform(post(url).param("token", token(locations)).param("user", user).session(session));
    }

    /**
     * The stored hash doubles as the file's name inside the data key's directory, as
     * repoDir(...).resolve(hash) relies on.
     */
    String hashOf(String name) {
        return jdbc.queryForObject("SELECT ITEM_HASH FROM PS_SFS_ITEM WHERE REPO_CODE = ? AND ITEM_NAME = ?",
                String.class, repo, name);
    }

    Path repoDir(String dataKey) {
        return Paths.get(directoryService.getRepoRootPath(), repo, "docs", dataKey);
    }

    @Test
    void uploadedTempItemsAreListedAndDownloaded() throws Exception {
        // An empty data key with temp true is uploaded under a new temp key, which is kept in the
        // session.
        val temp = location("", true);
        upload(temp, "a.txt", "b.txt").andExpect(status().isOk());
        val tempKey = EdpSfsLocation.getTempKey(session).orElseThrow();

        // Listed temp items report the session's temp key as their dataKey and are flagged as temp
        // items.
        mvc.perform(get("/eds/api/sfs/items").param("token", token(temp)).param("user", "tester").session(session))
                .andExpect(jsonPath("$[*].itemName").value(contains("a.txt", "b.txt")))
                .andExpect(jsonPath("$[0].dataKey").value(tempKey))
                .andExpect(jsonPath("$[0].tempItem").value(true));
        mvc.perform(get("/eds/api/sfs/item").param("token", token(temp)).param("user", "tester")
                        .param("hash", hashOf("a.txt")).session(session))
                .andExpect(content().string("a.txt"))
                .andExpect(header().string("Content-Disposition", "attachment; filename*=UTF-8''a.txt"));
        // A hash that matches no item gives 404.
        mvc.perform(get("/eds/api/sfs/item").param("token", token(temp)).param("user", "tester")
                .param("hash", "0123").session(session)).andExpect(status().isNotFound());
        // The repository lookup needs no session and reports the configured MAX_SIZE.
        mvc.perform(get("/eds/api/sfs/repo").param("token", token(temp)).param("user", "tester"))
                .andExpect(jsonPath("$.maxSize").value(10));

        // An upload without files is refused with 400.
        upload(temp).andExpect(status().isBadRequest());
        upload(temp, "too-long.txt").andExpect(header().string("el-result-code", "NG_FILE_SIZE"));
    }

    @Test
    void commitMakesTempItemsTheDataKeysItems() throws Exception {
        upload(location("", true), "a.txt").andExpect(status().isOk());
        val tempKey = EdpSfsLocation.getTempKey(session).orElseThrow();
        // k1 already has its own a.txt, so the commit has to replace it rather than add to it.
        upload(location("k1", false), "a.txt").andExpect(status().isOk());

        postAs("tester", "/eds/api/sfs/commit", location(tempKey, true), location("k1", false))
                .andExpect(status().isOk());
        // After the commit only one row remains, under k1 and no longer temp.
        assertThat(jdbc.queryForList("SELECT DATA_KEY, TEMP_ITEM FROM PS_SFS_ITEM WHERE REPO_CODE = ?", repo))
                .singleElement().satisfies(row -> assertThat(row).containsValues("k1", false));
        assertThat(repoDir("k1").resolve(hashOf("a.txt"))).hasContent("a.txt");

        // the temp directory is gone with the commit
        postAs("tester", "/eds/api/sfs/commit", location(tempKey, true), location("k1", false))
                .andExpect(header().string("el-result-code", "NG_TMP_NO_DIR"));
    }

    @Test
    void moveTakesRecordsAndFilesTogetherOrNeither() throws Exception {
        upload(location("k1", false), "a.txt").andExpect(status().isOk());
        // A move carries the row's data key and the directory's files from k1 to k2, and leaves no
        // k1 directory behind.
        postAs("tester", "/eds/api/sfs/move", location("k1", false), location("k2", false))
                .andExpect(status().isOk());
        val hash = hashOf("a.txt");
        assertThat(jdbc.queryForObject("SELECT DATA_KEY FROM PS_SFS_ITEM WHERE REPO_CODE = ?", String.class, repo))
                .isEqualTo("k2");
        assertThat(repoDir("k2").resolve(hash)).exists();
        assertThat(repoDir("k1")).doesNotExist();

        // the target's parent is a file, so the directory cannot be moved there
        Files.writeString(repoDir("k3"), "in the way");
        // The failed move leaves both the row and the file in k2, so records and files stay
        // together.
        postAs("tester", "/eds/api/sfs/move", location("k2", false), location("k3/k4", false))
                .andExpect(header().string("el-result-code", "NG_REPO_MV_DIR"));
        assertThat(jdbc.queryForObject("SELECT DATA_KEY FROM PS_SFS_ITEM WHERE REPO_CODE = ?", String.class, repo))
                .isEqualTo("k2");
        assertThat(repoDir("k2").resolve(hash)).exists();

        // the rows collide with the target's, so both directories keep their files
        upload(location("k5", false), "a.txt", "z.txt").andExpect(status().isOk());
        postAs("tester", "/eds/api/sfs/move", location("k2", false), location("k5", false))
                .andExpect(header().string("el-result-code", "NG_REPO_MV_DIR"));
        assertThat(repoDir("k5").resolve(hashOf("z.txt"))).exists();
        // The failed move did not bring k5's z.txt into k2.
        assertThat(repoDir("k2")).isDirectoryNotContaining(path -> path.endsWith(hashOf("z.txt")));
    }

    @Test
    void removeDropsItemsWithTheirFiles() throws Exception {
        upload(location("k1", false), "a.txt", "b.txt").andExpect(status().isOk());
        val hash = hashOf("a.txt");
        // Posting a hash to item/x removes just that item's row and file, and b.txt stays.
        mvc.perform(post("/eds/api/sfs/item/x").param("token", token(location("k1", false)))
                .param("user", "tester").param("hash", hash)).andExpect(status().isOk());
        assertThat(jdbc.queryForList("SELECT ITEM_NAME FROM PS_SFS_ITEM WHERE REPO_CODE = ?", String.class, repo))
                .containsExactly("b.txt");
        assertThat(repoDir("k1").resolve(hash)).doesNotExist();

        // Remove drops every remaining item of the data key along with its directory.
        postAs("tester", "/eds/api/sfs/remove", location("k1", false)).andExpect(status().isOk());
        assertThat(jdbc.queryForList("SELECT ITEM_NAME FROM PS_SFS_ITEM WHERE REPO_CODE = ?", repo)).isEmpty();
        assertThat(repoDir("k1")).doesNotExist();
    }

    @Test
    void packIsDownloadedByItsIdAsZipOfItemNames() throws Exception {
        upload(location("k1", false), "a.txt", "b.txt").andExpect(status().isOk());
        // The response body is the pack ID as text.
        val packId = postAs("tester", "/eds/api/sfs/pack", location("k1", false))
                .andReturn().getResponse().getContentAsString();

        // The n parameter names the download. Its space is percent-encoded as %20 in the UTF-8
        // filename* form.
        val zip = mvc.perform(get("/eds/api/sfs/pack").param("id", packId).param("n", "a b.zip"))
                .andExpect(header().string("Content-Type", "application/zip"))
                .andExpect(header().string("Content-Disposition", "attachment; filename*=UTF-8''a%20b.zip"))
                .andReturn().getResponse().getContentAsByteArray();
        // Zip entries take the items' names and file contents, in the order the files were
        // uploaded.
        try (val in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            assertThat(in.getNextEntry().getName()).isEqualTo("a.txt");
            assertThat(new String(in.readAllBytes())).isEqualTo("a.txt");
            assertThat(in.getNextEntry().getName()).isEqualTo("b.txt");
        }
        // An unknown pack ID gives 404.
        mvc.perform(get("/eds/api/sfs/pack").param("id", "1")).andExpect(status().isNotFound());
        // The pack file is not under the repository directory, so cleanup does not reach it and it
        // is deleted here.
        Files.delete(Paths.get(packIdService.getPackFile(Long.parseLong(packId)).orElseThrow()));
    }

    @Test
    void refusedGrantStopsTheRequest() throws Exception {
        // The grant server refuses "intruder", so both a read and a write stop with NG_GRANT.
        mvc.perform(get("/eds/api/sfs/repo").param("token", token(location("k1", false))).param("user", "intruder"))
                .andExpect(status().isBadRequest())
                .andExpect(header().string("el-result-code", "NG_GRANT"));
        postAs("intruder", "/eds/api/sfs/remove", location("k1", false))
                .andExpect(header().string("el-result-code", "NG_GRANT"));
    }

    @Test
    void sessionEndDropsTheTempItems() throws Exception {
        upload(location("", true), "a.txt").andExpect(status().isOk());
        val tempKey = EdpSfsLocation.getTempKey(session).orElseThrow();

        // Calling the listener directly stands in for the session ending. The temp rows, the temp
        // directory and the session's temp key all go.
        tempCleaner.sessionDestroyed(new HttpSessionEvent(session));
        assertThat(jdbc.queryForList("SELECT ITEM_NAME FROM PS_SFS_ITEM WHERE REPO_CODE = ?", repo)).isEmpty();
        assertThat(Paths.get(directoryService.getTempRootPath(), tempKey)).doesNotExist();
        assertThat(EdpSfsLocation.getTempKey(session)).isEmpty();
    }
}
