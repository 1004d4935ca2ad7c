/*
 * Retrofit service interface: RetrieveLogConfig sends the request DTO as the body of a POST to the
 * relative path logConfig and returns an unexecuted Call that yields the response DTO.
 */
package net.gartavex.exchange.LogConfigService.api;

import net.gartavex.exchange.LogConfigService.dto.LogConfigRequestDto;
import net.gartavex.exchange.LogConfigService.dto.LogConfigResponseDto;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LogConfigApi {

    @POST("logConfig")
    Call<LogConfigResponseDto> RetrieveLogConfig(@Body LogConfigRequestDto logConfigRequestDto);


}
