package com.jalrovik.api.rest.sdk;

import c.ac;

import com.jalrovik.api.rest.sdk.data.CameraBind;
import com.jalrovik.api.rest.sdk.data.CheckDataPage;
import com.jalrovik.api.rest.sdk.data.ConferenceInfo;
import com.jalrovik.api.rest.sdk.data.ConferenceInfo2;
import com.jalrovik.api.rest.sdk.data.AuxInfo;
import com.jalrovik.api.rest.sdk.data.ActiveSession;
import com.jalrovik.api.rest.sdk.data.Attachment;
import com.jalrovik.api.rest.sdk.data.CloudMeetingRoom;
import com.jalrovik.api.rest.sdk.data.DeviceOption;
import com.jalrovik.api.rest.sdk.data.FeatureFlags;
import com.jalrovik.api.rest.sdk.data.Health;
import com.jalrovik.api.rest.sdk.data.ItemList;
import com.jalrovik.api.rest.sdk.data.LicenseInfo;
import com.jalrovik.api.rest.sdk.data.NameValuePair;
import com.jalrovik.api.rest.sdk.data.RenewRequest;
import com.jalrovik.api.rest.sdk.data.RenewResponse;
import com.jalrovik.api.rest.sdk.data.ServerEntry;
import com.jalrovik.api.rest.sdk.data.SessionCount;
import com.jalrovik.api.rest.sdk.data.Token;
import com.jalrovik.api.rest.sdk.data.VersionResponse;

import e.c.f_2;
import e.c.o;
import e.c.p;
import e.c.s;
import e.c.t;

import f.j_2;

import java.util.List;
import java.util.Map;

/**
 * Retrofit-style service for device calls; most endpoints authenticate with the securityKey query
 * parameter.
 */
public interface DeviceApi {
    /**
     * The path segment {nemoId} is filled from the nemoId argument.
     */
    @f_2(a = "v3/en/nemo/{nemoId}")
    j_2<ConferenceInfo2> getNemo(@s(a = "nemoId") long nemoId, @t(a = "securityKey") String securityKey);

    /**
     * 查询设备配置项
     */
    @f_2(a = "v3/nemo/{deviceId}/nemoconfig")
    j_2<List<FeatureFlags>> getNemoConfig(@s(a = "deviceId") long id,
                                          @t(a = "securityKey") String key,
                                          @t(a = "softVersion") String softVersion,
                                          @t(a = "hardVersion") String hardVersion,
                                          @t(a = "model") String model,
                                          @t(a = "os") String os,
                                          @t(a = "deviceType") int deviceType);

    /**
     * 更新displayName
     */
    @p(a = "v3/nemo/{deviceId}/displayName")
    j_2<Void> updateDisplayName(@s(a = "deviceId") long id,
                                @t(a = "securityKey") String key,
                                @e.c.a_2 Map<String, String> payload);

    /**
     * 激活
     */
    @o(a = "v2/en/iauth/tvbox/soft/activation")
    j_2<RenewResponse> activateSoftware(@e.c.a_2 RenewRequest request);

    /**
     * touch登陆
     */
    @p(a = "v2/en/iauth/tvbox/soft/touch/login")
    j_2<LicenseInfo> touchLogin(@e.c.a_2 ServerEntry serverEntry);

    /**
     * 获取license信息
     */
    @f_2(a = "v2/en/iauth/tvbox/soft/license/info")
    j_2<DeviceOption> getLicenseInfo(@t(a = "securityKey") String key);

    /**
     * 上报事件
     */
    @o(a = "v3/eventReport")
    j_2<Void> reportEvent(@t(a = "securityKey") String key, @e.c.a_2 ac body);

    /**
     * touch绑定nc
     */
    @p(a = "v3/en/iauth/tvbox/soft/touch/nc/bind")
    j_2<RenewResponse> bindNemoCloud(@t(a = "securityKey") String key, @e.c.a_2 CameraBind body);

    /**
     * 上传网络拓扑
     */
    @p(a = "v3/en/networktopology")
    j_2<CheckDataPage> uploadNetworkTopology(@t(a = "securityKey") String key, @e.c.a_2 CheckDataPage body);

    /**
     * 云会议校验
     */
    @p(a = "v3/cloudmeeting/validation")
    j_2<Void> validateCloudMeeting(@t(a = "securityKey") String key, @e.c.a_2 NameValuePair body);

    /**
     * 查询号码的呼叫信息
     */
    @f_2(a = "v3/en/callUrlInfoV2")
    j_2<ConferenceInfo> getCallUrlInfo(@t(a = "number") String number, @t(a = "securityKey") String key);

    /**
     * 举手
     */
    @f_2(a = "v2/page/handup")
    j_2<Void> handUp(@t(a = "meetingId") String id, @t(a = "di") String di, @t(a = "securityKey") String key);

    /**
     * 获取服务器配置
     */
    @f_2(a = "v3/getServerConfig")
    j_2<Attachment> getServerConfig(@t(a = "nemoSn") String nemoSn,
                                    @t(a = "softVersion") String softVersion,
                                    @t(a = "hardVersion") String hardVersion,
                                    @t(a = "model") String model,
                                    @t(a = "os") String os,
                                    @t(a = "deviceType") String deviceType);

    /**
     * 查询号码在线状态
     */
    @f_2(a = "v3/en/presence/query")
    j_2<ItemList> queryPresence(@t(a = "securityKey") String key, @t(a = "number") List<String> list);

    /**
     * 更新设备配置
     */
    @p(a = "v3/en/device/{deviceId}/configs")
    j_2<Void> updateDeviceConfigs(@s(a = "deviceId") long id, @t(a = "securityKey") String key, @e.c.a_2 Map<String, String> configs);

    /**
     * 获取网络检测服务器
     */
    @f_2(a = "v3/en/netToolServer")
    j_2<Token> getNetToolServer(@t(a = "securityKey") String key);

    /**
     * 查询版本
     */
    @f_2(a = "version")
    j_2<VersionResponse> getVersion(@t(a = "platform") String platform, @t(a = "sn") String sn);

    /**
     * 取消举手
     */
    @f_2(a = "v2/page/handdown")
    j_2<Void> handDown(@t(a = "meetingId") String id, @t(a = "di") String di, @t(a = "securityKey") String key);

    /**
     * 查询企业信息
     */
    @f_2(a = "external/v1/en/exbuffet/device/enterpriseInfo")
    j_2<AuxInfo> getEnterpriseInfo(@t(a = "securityKey") String key);

    /**
     * 查询设备的nemo号码
     */
    @f_2(a = "v3/device/{deviceId}/nemo_number")
    j_2<String> getNemoNumber(@s(a = "deviceId") String id, @t(a = "securityKey") String key);

    /**
     * 静音
     */
    @f_2(a = "v2/page/mute")
    j_2<Void> mute(@t(a = "meetingId") String id, @t(a = "di") String di, @t(a = "securityKey") String key);

    /**
     * 查询录制权限
     */
    @f_2(a = "v3/recording/authorization")
    j_2<Health> getRecordingAuthorization(@t(a = "confNumber") String number, @t(a = "securityKey") String key);

    /**
     * 查询存储计费信息
     */
    @f_2(a = "v3/charge/storage")
    j_2<ActiveSession> getStorageCharge(@t(a = "recordingUrl") String url, @t(a = "securityKey") String key);

    /**
     * 查询会议路数
     */
    @f_2(a = "v1/charge/conference/session/count")
    j_2<SessionCount> getSessionCount(@t(a = "securityKey") String key, @t(a = "conferenceNumber") String number);

    /**
     * 根据SN查询设备绑定状态
     */
    @f_2(a = "v3/en/iauth/tvbox/soft/touch/nc/{sn}/check")
    j_2<Boolean> checkNcBound(@s(a = "sn") String sn, @t(a = "securityKey") String key);

    /**
     * Lists the cloud meeting rooms of user {uid}; each item is read by the CloudMeetingRoom
     * adapter.
     */
    @f_2(a = "v3/en/user/{uid}/cloudMeetingRooms")
    j_2<List<CloudMeetingRoom>> getCloudMeetingRooms(@s(a = "uid") String id, @t(a = "securityKey") String key);
}
