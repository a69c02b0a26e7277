/*
 * MyBatis mapper for repositories and their items. A repository row gives a name and a size limit.
 * Each item row records a content hash in a directory identified by repo code, class path, data
 * key and temp flag. IN_DIR matches exactly one such directory through a parameter named dir, so
 * every statement using it must name its directory parameter dir. Committing temp items takes two
 * statements, deleteItemsCommittedAgain first and then commitTempItems.
 */
package com.el.edp.sfs.support.mapper;

import com.el.edp.sfs.support.service.model.EdpSfsRepo;
import com.el.edp.sfs.support.service.model.EdpSfsRepoDir;
import com.el.edp.sfs.support.service.model.EdpSfsRepoItem;

import java.util.List;

import org.apache.ibatis.annotations.Delete;
import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.annotations.Update;

@Mapper
public interface EdpSfsMapper {

    /**
     * The aliases map the columns onto EdpSfsRepoItem properties.
     */
    String ITEM_COLUMNS = "ITEM_HASH AS itemHash, REPO_CODE AS repoCode, CLS_PATH AS clsPath, DATA_KEY AS dataKey,"
            + " ITEM_NAME AS itemName, ITEM_MIME AS itemMime, ITEM_SIZE AS itemSize, TEMP_ITEM AS tempItem";

    /**
     * All four parts must match, so a temp directory and a stored one with the same code, path and
     * key stay apart.
     */
    String IN_DIR = " REPO_CODE = #{dir.repoCode} AND CLS_PATH = #{dir.clsPath}"
            + " AND DATA_KEY = #{dir.dataKey} AND TEMP_ITEM = #{dir.temp}";

    @Select("SELECT REPO_CODE AS repoCode, REPO_NAME AS repoName, MAX_SIZE AS maxSize"
            + " FROM PS_SFS_REPO WHERE REPO_CODE = #{repoCode}")
    EdpSfsRepo selectRepo(String repoCode);

    /**
     * Ordered by item name, so listings come back in a stable order.
     */
    @Select("SELECT " + ITEM_COLUMNS + " FROM PS_SFS_ITEM WHERE" + IN_DIR + " ORDER BY ITEM_NAME")
    List<EdpSfsRepoItem> selectItems(@Param("dir") EdpSfsRepoDir dir);

    @Select("SELECT " + ITEM_COLUMNS + " FROM PS_SFS_ITEM WHERE" + IN_DIR + " AND ITEM_HASH = #{hash}")
    EdpSfsRepoItem selectItem(@Param("dir") EdpSfsRepoDir dir, @Param("hash") String hash);

    /**
     * The same content uploaded again into a directory renames its item.
     */
    @Insert("INSERT INTO PS_SFS_ITEM (ITEM_HASH, REPO_CODE, CLS_PATH, DATA_KEY, ITEM_NAME, ITEM_MIME, ITEM_SIZE,"
            + " TEMP_ITEM) VALUES (#{itemHash}, #{repoCode}, #{clsPath}, #{dataKey}, #{itemName}, #{itemMime},"
            + " #{itemSize}, #{tempItem}) ON DUPLICATE KEY UPDATE ITEM_NAME = #{itemName}, ITEM_MIME = #{itemMime}")
    int insertItem(EdpSfsRepoItem item);

    /**
     * Drops the data key's items that a commit of the temp directory brings again.
     */
    @Delete("DELETE FROM PS_SFS_ITEM WHERE REPO_CODE = #{dir.repoCode} AND CLS_PATH = #{dir.clsPath}"
            + " AND DATA_KEY = #{dataKey} AND TEMP_ITEM = 0"
            + " AND ITEM_HASH IN (SELECT ITEM_HASH FROM PS_SFS_ITEM WHERE" + IN_DIR + ")")
    int deleteItemsCommittedAgain(@Param("dir") EdpSfsRepoDir tempDir, @Param("dataKey") String dataKey);

    /**
     * Moves every item of the temp directory under the given data key as stored items;
     * deleteItemsCommittedAgain runs first, so the stored rows with the same hashes are gone
     * before these take their place.
     */
    @Update("UPDATE PS_SFS_ITEM SET DATA_KEY = #{dataKey}, TEMP_ITEM = 0 WHERE" + IN_DIR)
    int commitTempItems(@Param("dir") EdpSfsRepoDir tempDir, @Param("dataKey") String dataKey);

    @Delete("DELETE FROM PS_SFS_ITEM WHERE" + IN_DIR + " AND ITEM_HASH = #{hash}")
    int deleteItem(@Param("dir") EdpSfsRepoDir dir, @Param("hash") String hash);

    /**
     * Only repo code, class path and data key change; the temp flag stays as it was, so the to
     * directory's temp flag is not used.
     */
    @Update("UPDATE PS_SFS_ITEM SET REPO_CODE = #{to.repoCode}, CLS_PATH = #{to.clsPath}, DATA_KEY = #{to.dataKey}"
            + " WHERE" + IN_DIR)
    int updateDir(@Param("dir") EdpSfsRepoDir from, @Param("to") EdpSfsRepoDir to);

    /**
     * Removes every item row of the directory in one statement and returns how many went.
     */
    @Delete("DELETE FROM PS_SFS_ITEM WHERE" + IN_DIR)
    int deleteDir(@Param("dir") EdpSfsRepoDir dir);
}
