/*
 * Retrofit endpoint that GETs whatever full or relative URL is passed, returning the raw response
 * body.
 */
package telvelor.mastero.networking;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface FileDownloadRequest {

    @GET
    Call<ResponseBody> downloadFile(@Url String destinationFile);
}
