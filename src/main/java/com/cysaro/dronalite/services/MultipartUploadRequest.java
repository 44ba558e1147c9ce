/*
 * Volley request that uploads a file plus a data string as a multipart form and yields only the
 * HTTP status code. The constructor builds the multipart entity once. Volley then reads its
 * content type, which carries the boundary, and asks getBody to write the entity out as bytes. The
 * status code reaches the listener through deliverResponse and notifyListener.
 */
package com.cysaro.dronalite.services;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cysaro.dronalite.Utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartUploadRequest extends Request<Integer> {
  private final Response.Listener<Integer> mListener;
  private final File file;
  private String data;

  /** Multipart entity to use for building requests. */
  private MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

  @Override
  protected void deliverResponse(Integer response) {
    notifyListener(response);
  }

  public MultipartUploadRequest(int method, String url,
      Response.Listener<Integer> listener, Response.ErrorListener errorListener,
      File file,String data) {
    super(method, url, errorListener);
    mListener = listener;
    this.file = file;
    this.data = data;
    buildEntity();
  }


  /**
   * The file part is added even when the file does not exist. A missing file only shows up later,
   * when getBody writes the entity and fails.
   */
  private void buildEntity() {
    if (file.exists())
      Utils.logWithLevel("e","Image File Path:",file.getAbsolutePath());

    
    multipartEntity.addPart("file", new FileBody(file));

    try {
      // If encoding a text part fails, the failure is logged and the request goes out without the
      // remaining text parts.
      multipartEntity.addPart("operation", new StringBody("upload"));
      multipartEntity.addPart("data", new StringBody(data));
    } catch (UnsupportedEncodingException e) {
      Utils.logWithLevel("e", "MultipartUploadRequest", "UnsupportedEncodingException");
    }
  }

  /**
   * Handle the API Response.
   *
   */
  @Override
  protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
    return Response.success(Integer.valueOf(response.statusCode),
        HttpHeaderParser.parseCacheHeaders(response));
  }

  protected void notifyListener(final Integer code) {
      mListener.onResponse(code);
  }

  @Override
  public String getBodyContentType() {
    // Must come from the entity so that the boundary named in the header matches the one written
    // in the body.
    return multipartEntity.getContentType().getValue();
  }

  @Override
  public byte[] getBody() throws AuthFailureError {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      // The file's bytes are read here, each time the body is requested.
      multipartEntity.writeTo(bos);
    } catch (IOException e) {
      Utils.logWithLevel("e", "MultipartUploadRequest", "IOException writing to ByteArrayOutputStream bos, building the multipart request.");
      throw new AuthFailureError("Could not build the multipart request body.", e);
    }
    // After an IOException, no body is returned and the request fails.
    return bos.toByteArray();
  }
}
