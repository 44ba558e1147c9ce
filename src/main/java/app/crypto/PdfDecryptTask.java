/*
 * Decrypts a downloaded PDF on a pool thread, writes the plaintext beside it, and then tells the
 * viewer on its UI thread. run calls decryptFile and saves status 2 under the file id in the
 * shared status preferences only if decryptFile returned normally. Whether or not decryption
 * succeeded, it then posts onDecryptComplete with the stored showOnFinish flag. decryptFile acts
 * only when encrypted is false and the url contains the content host; otherwise it returns at
 * once, and status 2 is still saved.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.PdfViewerScreen;

import org.cryptonode.jncryptor.AES256JNCryptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.NoSuchPaddingException;

import app.storage.AppConfig;

public class PdfDecryptTask implements Runnable {

    private File pdfFile;
    private String path;
    private String fileId;
    private PdfViewerScreen viewer;
    private final String url;
    private boolean encrypted;
    private boolean showOnFinish = false;

    public PdfDecryptTask(File pdfFile, String path, String fileId, boolean showOnFinish, PdfViewerScreen viewer, boolean encrypted, String url) {
        this.pdfFile = pdfFile;
        this.path = path;
        this.fileId = fileId;
        this.showOnFinish = showOnFinish;
        this.viewer = viewer;
        this.encrypted = encrypted;
        this.url = url;
    }

@Override
    public void run() {
        try {
            decryptFile(pdfFile, path, fileId);
            // Reached only when decryptFile returns without throwing.
            saveStatus(2);
        } catch (Exception e) {
            Utils.logException(e, "run", PdfDecryptTask.class.getSimpleName());
        }
        // The viewer is told either way, so it ends its progress views. run executes on a pool
        // thread, so the viewer callback is posted to its UI thread.
        viewer.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                viewer.onDecryptComplete(showOnFinish);
            }
        });
    }

    private void decryptFile(File pdfFile, String path, String pdfId) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
        String filePath;

        byte[] cipherBuffer = null;
        try {
            if (!encrypted) {
                //decrypt only files hosted on the content server
                filePath = path.substring(0, path.lastIndexOf('/') + 1) + pdfId + ".pdf";
                if (url.contains(AppConfig.getContentFilesHost())) {
                    try {
                        cipherBuffer = FileUtils2.readFileBytes(pdfFile);
                        // Decrypt.
                        AES256JNCryptor cryptor = new AES256JNCryptor();

                        // decryptData throws on input it cannot decrypt, which the catch below
                        // logs and wraps as an IOException.
                        byte[] resultData = cryptor.decryptData(cipherBuffer, "PDF_ENCRYPTION_PASSWORD".toCharArray());

                        FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                        // The finally closes the stream even when write throws, so the file handle
                        // is released on both paths.
                        try {
                            fileOutputStream.write(resultData);
                        } finally {
                            fileOutputStream.close();
                        }
                    } catch (Exception e) {
                        Utils.logException(e, "decrypt", PdfDecryptTask.class.getSimpleName());
                        throw new IOException(e);
                    }
                }
            }
        } catch (Exception e) {
            Utils.logException(e, "decrypt", PdfDecryptTask.class.getSimpleName());
            throw e;
        }
    }

    private void saveStatus(int status) {
        SharedPreferences prefs;
        try {
            // Both task classes write to this same preferences file, keyed by file id; 2 marks a
            // finished decryption, and apply writes asynchronously.
            prefs = viewer.getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(fileId, status);
            editor.apply();

        } catch (Exception e) {
            Utils.logException(e, "setFileEncryptionStatusInSharedPrefs", PdfDecryptTask.class.getSimpleName());
        }
    }
}
