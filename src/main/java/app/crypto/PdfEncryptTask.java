/*
 * Encrypts a downloaded PDF in place, or removes the local copy when its URL is not on the content
 * host, and records the outcome under pdfId in the shared status preferences. run does nothing
 * when mode is 1. Otherwise it calls encryptFile and saves 1 when that returns, or 0 when an
 * exception escapes. encryptFile wraps read, encrypt and write failures in IllegalStateException
 * so that they reach run, while it logs and absorbs other exceptions.
 */
package app.crypto;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysaro.dronalite.Utils.FileUtils2;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.vo.DataVO;

import org.cryptonode.jncryptor.AES256JNCryptor;

import java.io.File;
import java.io.FileOutputStream;

import app.storage.AppConfig;

public class PdfEncryptTask implements Runnable {

    private final boolean keepLocal;
    private final String pdfId;
    private final DataVO data;
    private final Context context;
    private final int mode;
    private final String type;

    public PdfEncryptTask(boolean keepLocal, String pdfId, DataVO data, Context context, int mode, String type) {
        this.keepLocal = keepLocal;
        this.pdfId = pdfId;
        this.data = data;
        this.context = context;
        this.mode = mode;
        this.type = type;
    }

    @Override
    public void run() {
        try {
            if (mode != 1) {
                encryptFile();
                // encryptFile absorbs its other exceptions, but a failure to read, encrypt or write
                // the PDF reaches the catch below, which saves status 0.
                saveStatus(1);
            }

        } catch (Exception e) {
            Utils.logException(e, "run", PdfEncryptTask.class.getSimpleName());
            //in case of an exception, set status as default
            saveStatus(0);
        }
    }

    private void encryptFile() {
        try {
            byte[] cipherBuffer;
            String filePath;
            byte[] resultData;
            // The same external path is both the source read here and the destination written
            // below, so the ciphertext replaces the plaintext file.
            File file = new File(AppConfig.externalStorageDir + "/dhq/PDF/" + pdfId + ".pdf");

            if (data.getAudioUrl().contains(AppConfig.getContentFilesHost())) {
                //encrypt only files hosted on the content server
                filePath = (AppConfig.externalStorageDir + "/dhq/PDF/" + pdfId + ".pdf");
                // This leaves the string unchanged: "<dir>/dhq/PDF/42.pdf" cut after its last '/'
                // and given "42.pdf" again is the same path.
                filePath = filePath.substring(0, filePath.lastIndexOf('/') + 1) + pdfId + ".pdf";
                try {
                    cipherBuffer = FileUtils2.readFileBytes(file);
                    // Encrypt.
                    AES256JNCryptor cryptor = new AES256JNCryptor();
                    resultData = cryptor.encryptData(cipherBuffer, "PDF_ENCRYPTION_PASSWORD".toCharArray());

                    FileOutputStream fileOutputStream = new FileOutputStream(filePath);
                    try {
                        fileOutputStream.write(resultData);
                    } finally {
                        fileOutputStream.close();
                    }

                } catch (Exception e) {
                    // Wrapping the error as IllegalStateException lets the outer catch rethrow it
                    // instead of logging it, so run saves status 0.
                    throw new IllegalStateException(e);
                }

            } else {
                //otherwise delete the local pdf file
                if (file.exists()) {
                    //delete only for type "bi"
                    if (type.equals("bi")) {
                        Utils.deleteFile(file);
                    }

                } else {
                    // The internal files directory is tried only when no external copy exists, and
                    // a file found in either place is deleted only for type "bi". If type is null,
                    // equals throws, and the generic catch below logs it.
                    File file1 = new File(context.getFilesDir() + "/dhq/PDF/" + pdfId + ".pdf");
                    if (file1.exists()) {
                        //delete only for type "bi"
                        if (type.equals("bi")) {
                            Utils.deleteFile(file1);
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            Utils.logException(e, "encryptFile", PdfEncryptTask.class.getSimpleName());
        }
    }

    private void saveStatus(int status) {
        SharedPreferences prefs;
        try {
            // This is the same preferences file the decrypt task uses; 1 marks an encrypted file
            // and 0 the failure default.
            prefs = context.getSharedPreferences("file_encryption_decryption_status_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt(pdfId, status);
            editor.apply();

        } catch (Exception e) {
            Utils.logException(e, "setFileEncryptionStatusInSharedPrefs", PdfDecryptTask.class.getSimpleName());
        }
    }

}
