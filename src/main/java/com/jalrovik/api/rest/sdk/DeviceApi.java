/*
 * Declares the device's REST calls as a Retrofit service interface. Each method becomes one HTTP
 * request whose relative path is resolved against the Retrofit instance's base URL, and whose
 * typed result comes back as an RxJava 1 Single. The Retrofit instance that builds it therefore
 * needs an RxJava call adapter, plus a converter for the request bodies and results. Every method
 * except renew, login, getServerConfig, getVersion and checkVersion sends a securityKey query
 * parameter. Two pairs of methods share one endpoint: getVersion with checkVersion, and
 * getStorageCharge with getRecordingSpace. Methods typed Single<Void> only signal completion or
 * failure and carry no decoded result.
 */
package com.jalrovik.api.rest.sdk;

import okhttp3.RequestBody;

import com.jalrovik.api.rest.sdk.data.CameraBind;
import com.jalrovik.api.rest.sdk.data.CheckDataPage;
import com.jalrovik.api.rest.sdk.data.ConferenceInfo;
import com.jalrovik.api.rest.sdk.data.ConferenceInfo2;
import com.jalrovik.api.rest.sdk.data.EnterpriseInfo;
import com.jalrovik.api.rest.sdk.data.ActiveSession;
import com.jalrovik.api.rest.sdk.data.ServerConfig;
import com.jalrovik.api.rest.sdk.data.CloudMeetingRoom;
import com.jalrovik.api.rest.sdk.data.DeviceOption;
import com.jalrovik.api.rest.sdk.data.FeatureFlags;
import com.jalrovik.api.rest.sdk.data.Health;
import com.jalrovik.api.rest.sdk.data.ItemList;
import com.jalrovik.api.rest.sdk.data.LoginResponse;
import com.jalrovik.api.rest.sdk.data.NameValuePair;
import com.jalrovik.api.rest.sdk.data.RenewRequest;
import com.jalrovik.api.rest.sdk.data.RenewResponse;
import com.jalrovik.api.rest.sdk.data.LoginRequest;
import com.jalrovik.api.rest.sdk.data.SessionCount;
import com.jalrovik.api.rest.sdk.data.Token;
import com.jalrovik.api.rest.sdk.data.TopologyCheckResult;
import com.jalrovik.api.rest.sdk.data.VersionResponse;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Single;

import java.util.List;
import java.util.Map;

public interface DeviceApi {
    /**
     * The long nemoId is written into the path as decimal text, so nemoId 12345 with key k
     * requests v3/en/nemo/12345?securityKey=k. The answer is decoded as ConferenceInfo2, whereas
     * getCallUrlInfo looks a number up by query and decodes ConferenceInfo.
     */
    @GET("v3/en/nemo/{nemoId}")
    Single<ConferenceInfo2> getDeviceInfo(@Path("nemoId") long nemoId, @Query("securityKey") String securityKey);

    /**
     * 查询设备配置项
     */
    @GET("v3/nemo/{deviceId}/nemoconfig")
    Single<List<FeatureFlags>> getNemoConfig(@Path("deviceId") long id,
                                          @Query("securityKey") String key,
                                          @Query("softVersion") String softVersion,
                                          @Query("hardVersion") String hardVersion,
                                          @Query("model") String model,
                                          @Query("os") String os,
                                          @Query("deviceType") int deviceType);

    /**
     * 更新displayName
     */
    @PUT("v3/nemo/{deviceId}/displayName")
    Single<Void> updateDisplayName(@Path("deviceId") long id,
                                @Query("securityKey") String key,
                                @Body Map<String, String> payload);

    /**
     * 激活
     */
    @POST("v2/en/iauth/tvbox/soft/activation")
    Single<RenewResponse> renew(@Body RenewRequest request);

    /**
     * touch登陆
     */
    @PUT("v2/en/iauth/tvbox/soft/touch/login")
    Single<LoginResponse> login(@Body LoginRequest request);

    /**
     * 获取license信息
     */
    @GET("v2/en/iauth/tvbox/soft/license/info")
    Single<DeviceOption> getLicenseInfo(@Query("securityKey") String key);

    /**
     * 上报事件
     */
    @POST("v3/eventReport")
    Single<Void> reportEvent(@Query("securityKey") String key, @Body RequestBody body);

    /**
     * touch绑定nc
     */
    @PUT("v3/en/iauth/tvbox/soft/touch/nc/bind")
    Single<RenewResponse> chargeCameraLicense(@Query("securityKey") String key, @Body CameraBind body);

    /**
     * 上传网络拓扑
     */
    @PUT("v3/en/networktopology")
    Single<CheckDataPage> uploadTopologyCheckResult(@Query("securityKey") String key, @Body TopologyCheckResult body);

    /**
     * 云会议校验
     */
    @PUT("v3/cloudmeeting/validation")
    Single<Void> validateCloudMeeting(@Query("securityKey") String key, @Body NameValuePair body);

    /**
     * 查询号码的呼叫信息
     */
    @GET("v3/en/callUrlInfoV2")
    Single<ConferenceInfo> getCallUrlInfo(@Query("number") String number, @Query("securityKey") String key);

    /**
     * 举手
     */
    @GET("v2/page/handup")
    Single<Void> handUp(@Query("meetingId") String id, @Query("di") String di, @Query("securityKey") String key);

    /**
     * 获取服务器配置
     */
    @GET("v3/getServerConfig")
    Single<ServerConfig> getServerConfig(@Query("nemoSn") String nemoSn,
                                    @Query("softVersion") String softVersion,
                                    @Query("hardVersion") String hardVersion,
                                    @Query("model") String model,
                                    @Query("os") String os,
                                    @Query("deviceType") String deviceType);

    /**
     * 查询号码在线状态
     */
    @GET("v3/en/presence/query")
    Single<ItemList> queryPresence(@Query("securityKey") String key, @Query("number") List<String> list);

    /**
     * 更新设备配置
     */
    @PUT("v3/en/device/{deviceId}/configs")
    Single<Void> updateDeviceConfigs(@Path("deviceId") long id, @Query("securityKey") String key, @Body Map<String, String> configs);

    /**
     * 获取网络检测服务器
     */
    @GET("v3/en/netToolServer")
    Single<Token> getNetToolServer(@Query("securityKey") String key);

    /**
     * 查询版本
     */
    @GET("version")
    Single<VersionResponse> getVersion(@Query("platform") String platform, @Query("sn") String sn);

    /**
     * The same request as getVersion, under the name the business module uses.
     */
    @GET("version")
    Single<VersionResponse> checkVersion(@Query("platform") String platform, @Query("sn") String sn);

    /**
     * 取消举手
     */
    @GET("v2/page/handdown")
    Single<Void> handDown(@Query("meetingId") String id, @Query("di") String di, @Query("securityKey") String key);

    /**
     * 查询企业信息
     */
    @GET("external/v1/en/exbuffet/device/enterpriseInfo")
    Single<EnterpriseInfo> getEnterpriseInfo(@Query("securityKey") String key);

    /**
     * 查询设备的nemo号码
     */
    @GET("v3/device/{deviceId}/nemo_number")
    Single<String> getDeviceNumber(@Path("deviceId") String id, @Query("securityKey") String key);

    /**
     * 静音
     */
    @GET("v2/page/mute")
    Single<Void> mute(@Query("meetingId") String id, @Query("di") String di, @Query("securityKey") String key);

    /**
     * 查询录制权限
     */
    @GET("v3/recording/authorization")
    Single<Health> getRecordingAuthorization(@Query("confNumber") String number, @Query("securityKey") String key);

    /**
     * 查询存储计费信息
     */
    @GET("v3/charge/storage")
    Single<ActiveSession> getStorageCharge(@Query("recordingUrl") String url, @Query("securityKey") String key);

    /**
     * The storage charge request; its answer carries the recording space.
     */
    @GET("v3/charge/storage")
    Single<ActiveSession> getRecordingSpace(@Query("recordingUrl") String url, @Query("securityKey") String key);

    /**
     * 查询会议路数
     */
    @GET("v1/charge/conference/session/count")
    Single<SessionCount> getSessionCount(@Query("securityKey") String key, @Query("conferenceNumber") String number);

    /**
     * 根据SN查询设备绑定状态
     */
    @GET("v3/en/iauth/tvbox/soft/touch/nc/{sn}/check")
    Single<Boolean> checkCameraCharge(@Path("sn") String sn, @Query("securityKey") String key);

    /**
     * The uid fills the path segment as a String and is URL-encoded by Retrofit, since the
     * annotation does not set encoded = true. The body is decoded as a list, giving one
     * CloudMeetingRoom per element of the returned JSON array. Like getDeviceNumber, this method
     * takes a String id, while getDeviceInfo, getNemoConfig, updateDisplayName and
     * updateDeviceConfigs take long ids.
     */
    @GET("v3/en/user/{uid}/cloudMeetingRooms")
    Single<List<CloudMeetingRoom>> getCloudMeetingRooms(@Path("uid") String id, @Query("securityKey") String key);
}
