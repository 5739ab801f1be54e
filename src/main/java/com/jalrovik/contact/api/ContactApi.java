/*
 * Retrofit service description for the contact backend. Each method issues one GET request and
 * returns an RxJava 1 Observable of the parsed body, and each sends the access token as the
 * securityKey query parameter. The three member listings share page and size parameters and yield
 * a ContactPage inside a Response envelope, while the department call yields a DepartmentGroup.
 */
package com.jalrovik.contact.api;

import com.jalrovik.contact.model.EnterpriseType;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ContactApi {

  @GET("v6/contact/load/enterpriseType")
  rx.Observable<EnterpriseType> getEnterpriseType(@Query("securityKey") String accessToken);

  @GET("v3/contact/getMemberByDepartmentId")
  rx.Observable<Response<ContactPage>> getMembersByDepartment(
      @Query("securityKey") String accessToken,
      @Query("departmentId") String departmentId,
      @Query("page") int page,
      @Query("size") int size);

  @GET("v3/contact/departments")
  rx.Observable<Response<DepartmentGroup>> getDepartments(@Query("securityKey") String accessToken);

  @GET("v3/contact/getByGroup")
  rx.Observable<Response<ContactPage>> getMembersByGroup(
      @Query("securityKey") String accessToken,
      @Query("groupId") String groupId,
      @Query("page") int page,
      @Query("size") int size);

  @GET("v3/contact/getAllLimitByEnterpriseId")
  rx.Observable<Response<ContactPage>> getAllContactsByEnterprise(
      @Query("securityKey") String accessToken,
      @Query("param") String param,
      @Query("page") int page,
      @Query("size") int size);
}
