/*
 * Volley request whose result is only the HTTP status code; the response body is ignored. The code
 * goes to the listener, with cache headers taken from the response.
 */
package com.cysaro.dronalite.services;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

public class IntegerRequest extends Request<Integer> {

  private final Response.Listener<Integer> mListener;

  public IntegerRequest(int method, String url, Response.Listener<Integer> listener, Response.ErrorListener errorListener) {
    super(method, url, errorListener);
    mListener = listener;
  }

  @Override
  protected void deliverResponse(Integer response) {
    notifyListener(response);
  }

  @Override
  protected Response<Integer> parseNetworkResponse(NetworkResponse response) {
    return Response.success(Integer.valueOf(response.statusCode),
        HttpHeaderParser.parseCacheHeaders(response));
  }

  /**
   * deliverResponse always routes through here, so a subclass can override this to change how the
   * code is delivered.
   */
  protected void notifyListener(final Integer code) {
      mListener.onResponse(code);
  }
}
