/*
 * Declares two POST endpoints that return RxJava Observables: login answers a LoginVO, and configs
 * answers a string map in the form CacheUtils.setConfigs stores.
 */
package com.dravetix.gpstesttools.net.common;

import com.dravetix.gpstesttools.net.BaseDto;
import com.dravetix.gpstesttools.net.DataResponse;
import com.dravetix.gpstesttools.net.common.dto.RegisterUserDto;
import com.dravetix.gpstesttools.net.common.vo.LoginVO;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface RxApiService {

    @POST("user/login")
    Observable<DataResponse<LoginVO>> login(@Body RegisterUserDto dto);

    @POST("common/configs")
    Observable<DataResponse<Map<String, String>>> configs(@Body BaseDto dto);
}
