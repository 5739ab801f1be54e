package com.jalrovik.contact.api;

import com.jalrovik.contact.model.EnterpriseType;

import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for directory data; every call passes the access token as the securityKey
 * query parameter.
 */
public interface ContactApi {

  @GET("v6/contact/load/enterpriseType")
  f.f_2<EnterpriseType> getEnterpriseType(@Query("securityKey") String accessToken);

  /**
   * page and size are sent as given; no range is checked here.
   */
  @GET("v3/contact/getMemberByDepartmentId")
  f.f_2<Response<ContactPage>> getMembersByDepartment(
      @Query("securityKey") String accessToken,
      @Query("departmentId") String departmentId,
      @Query("page") int page,
      @Query("size") int size);

  @GET("v3/contact/departments")
  f.f_2<Response<DepartmentGroup>> getDepartments(@Query("securityKey") String accessToken);

  @GET("v3/contact/getByGroup")
  f.f_2<Response<ContactPage>> getMembersByGroup(
      @Query("securityKey") String accessToken,
      @Query("groupId") String groupId,
      @Query("page") int page,
      @Query("size") int size);

  /**
   * param is passed through unchanged as a filter for the enterprise-wide listing.
   */
  @GET("v3/contact/getAllLimitByEnterpriseId")
  f.f_2<Response<ContactPage>> getAllContactsByEnterprise(
      @Query("securityKey") String accessToken,
      @Query("param") String param,
      @Query("page") int page,
      @Query("size") int size);
}
