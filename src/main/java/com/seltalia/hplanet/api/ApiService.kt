package com.seltalia.hplanet.api

import com.seltalia.base.metadata.MetaDataReader
import com.seltalia.hplanet.WenshuApplication
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's server API. Its base URL is the manifest's SERVER_URL meta-data.
 */
interface ApiService {

    companion object {
        fun create(): ApiService {
            val baseUrl = MetaDataReader.readMetaData(WenshuApplication.getContext(), "SERVER_URL")
            return Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(ApiService::class.java)
        }
    }
}
