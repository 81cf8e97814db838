/*
 * Streams a file from any URL without buffering the whole body in memory.
 */
package com.dornenex.hetai_bleapi.network.request;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

public interface IDownloadService {
    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String fileUrl);
}
