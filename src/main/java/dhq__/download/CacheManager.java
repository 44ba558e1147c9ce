package dhq__.download;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * Acts on the download engine's tasks by their download id (and target path): status, pause and
 * removal of a task and its files.
 */
public class CacheManager {

    private static CacheManager instance;

    private CacheManager() {
    }

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /**
     * The engine's status of the download of url to path (FileDownloadStatus, e.g. -3 when
     * completed).
     */
    public byte getState(String url, String path) {
        return FileDownloader.getImpl().getStatus(url, path);
    }

    /**
     * Pauses the running task with this id.
     */
    public void pause(int id) {
        FileDownloader.getImpl().pause(id);
    }

    /**
     * Takes the task with this id out of the running downloads.
     */
    public void remove(int id) {
        FileDownloader.getImpl().pause(id);
    }

    /**
     * Drops the engine's record of the task with this id and deletes its partly and fully
     * downloaded files at path.
     */
    public void deleteCid(int id, String path) {
        FileDownloader.getImpl().clear(id, path);
    }
}
