/*
 * Builds and sends home-group requests: each public operation pairs a build method with an
 * ApiCall. Each build method starts a session request from newSessionRequest with its own path and
 * adds that operation's parameters. The operation method pairs that request with a JsonResponse
 * typed to the expected result class and sends it as "POST". Void is used where no result body is
 * read. Because the build methods are public, a caller can get the ApiRequest alone without
 * creating a call.
 */
package com.branoro.iot.sdk;

import android.text.TextUtils;

import com.branoro.iot.sdk.access.cloud.response.family.AddFamilyResult;
import com.branoro.iot.sdk.access.cloud.response.family.FamilyBGResult;
import com.branoro.iot.sdk.access.cloud.response.family.FamilyListResult;
import com.branoro.iot.sdk.access.cloud.response.family.FamilyMemberListResult;
import com.branoro.iot.sdk.access.cloud.response.family.SearchFamilyResult;

import java.io.File;

public class HomeGroupApi extends RequestFactory implements ApiPaths.UrlGroupBase {

    /**
     * Renames a group and, when des is given, updates it; both the request and the response
     * wrapper are created again on every call.
     */
    public ApiCall<Void> modifyHomeGroup(String homeGroupId, String name, String des){
        JsonResponse jsonResponse = new JsonResponse<>(Void.class);
        return new ApiCall<>(buildModifyRequest(homeGroupId, name, des), jsonResponse, "POST");
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an empty des leaves the current value out of
     * the request instead of sending a blank field.
     */
    public ApiRequest buildModifyRequest(String homeGroupId, String name, String des){
        ApiRequest request = newSessionRequest("homegroup/info/modify");
        request.addParam("homegroupId",homeGroupId);
        request.addParam("name",name);
        if (!TextUtils.isEmpty(des)){
            request.addParam("des",des);
        }
        return request;
    }



    /**
     * Fetches the group list, parsed as FamilyListResult; the request carries no parameters beyond
     * what newSessionRequest sets up.
     */
    public ApiCall<FamilyListResult> getHomeGroupList(){
        JsonResponse jsonResponse = new JsonResponse<>(FamilyListResult.class);
        return new ApiCall<>(buildListRequest(), jsonResponse, "POST");
    }

   public ApiRequest buildListRequest(){
       return newSessionRequest("homegroup/list/get");
   }



    public ApiCall<Void> deleteHomeGroup(String homeGroupId){
        JsonResponse jsonResponse = new JsonResponse<>(Void.class);
        return new ApiCall<>(buildDeleteRequest(homeGroupId), jsonResponse, "POST");
    }

    /**
     * Sends only homegroupId; the other single-id builders (join, quit, search, default) follow
     * the same shape and differ only in path.
     */
    public ApiRequest buildDeleteRequest(String homeGroupId){
        ApiRequest request = newSessionRequest("homegroup/delete");
        request.addParam("homegroupId",homeGroupId);
        return request;
    }



    /**
     * Builds the request first and then the response type; the order does not matter because
     * neither depends on the other.
     */
    public ApiCall<FamilyMemberListResult> getMemberList(String homeGroupId){
        ApiRequest request = buildMemberListRequest(homeGroupId);
        JsonResponse jsonResponse = new JsonResponse<>(FamilyMemberListResult.class);
       return new ApiCall<>(request, jsonResponse,  "POST");
    }

    public ApiRequest buildMemberListRequest(String id){
        ApiRequest request = newSessionRequest("homegroup/member/get");
        request.addParam("homegroupId",id);
        return request;
    }



    /**
     * Asks to join the group with the given id; no result body is read, hence Void.
     */
    public ApiCall<Void> sendJoinRequest(String homeGroupId){
        JsonResponse jsonResponse = new JsonResponse<>(Void.class);
        return new ApiCall<>(buildJoinRequest(homeGroupId), jsonResponse, "POST");
    }

    public ApiRequest buildJoinRequest(String homeGroupId){
        ApiRequest request = newSessionRequest("homegroup/member/join/send");
        request.addParam("homegroupId",homeGroupId);
        return request;
    }




    public ApiCall<Void> quitHomeGroup(String homeGroupId){
        JsonResponse jsonResponse = new JsonResponse<>(Void.class);
        return new ApiCall<>(buildQuitRequest(homeGroupId), jsonResponse, "POST");
    }

    public ApiRequest buildQuitRequest(String homeGroupId){
        ApiRequest request = newSessionRequest("homegroup/member/quit");
        request.addParam("homegroupId",homeGroupId);
        return request;
    }



    /**
     * The result is parsed as SearchFamilyResult, so the server reply for the id lookup must match
     * that class.
     */
    public ApiCall<SearchFamilyResult> searchHomeGroup(String homeGroupId){
        ApiRequest request = buildSearchRequest(homeGroupId);
        JsonResponse jsonResponse = new JsonResponse<>(SearchFamilyResult.class);
        return new ApiCall<>(request, jsonResponse, "POST");
    }

   public ApiRequest buildSearchRequest(String homeGroupId){
       ApiRequest request = newSessionRequest("homegroup/id/search");
       request.addParam("homegroupId",homeGroupId);
       return request;
   }



   /**
    * Marks the given group as the default one; this changes server state only and reads no body.
    */
   public ApiCall<Void> setDefaultHomeGroup(String homeGroupId){
        JsonResponse jsonResponse = new JsonResponse<>(Void.class);
       return new ApiCall<>(buildDefaultRequest(homeGroupId), jsonResponse, "POST");
   }

    public ApiRequest buildDefaultRequest(String homeGroupId){
        ApiRequest request = newSessionRequest("homegroup/default/set");
        request.addParam("homegroupId",homeGroupId);
        return request;
    }



    public ApiCall<FamilyBGResult> uploadProfilePic(String file, String homeGroupId){
        JsonResponse jsonResponse = new JsonResponse<>(FamilyBGResult.class);
        return new ApiCall<>(buildUploadPicRequest(file, homeGroupId), jsonResponse, "POST");
    }

    /**
     * Attaches the picture under the field name "pic"; a null path makes the File constructor
     * throw NullPointerException, while an empty homegroupId is simply omitted.
     */
    public ApiRequest buildUploadPicRequest(String file,String homeGroupId){
        ApiRequest request = newSessionRequest("homegroup/profile/pic/upload");
        request.addFile("pic",new File(file));
        if (!TextUtils.isEmpty(homeGroupId)){
            request.addParam("homegroupId",homeGroupId);
        }
        return request;
    }



    /**
     * Creates a new group; the AddFamilyResult reply is where any server-assigned data comes back.
     */
    public ApiCall<AddFamilyResult> addHomeGroup(String name,String des,String address,String coordinate){
        JsonResponse jsonResponse = new JsonResponse<>(AddFamilyResult.class);
        return new ApiCall<>(buildAddRequest(name, des, address, coordinate), jsonResponse, "POST");
    }

    /**
     * Only name is always sent; des, address and coordinate are each added only when non-empty, so
     * a caller passing null for all three sends just name.
     */
    public ApiRequest buildAddRequest(String name,String des,String address,String coordinate){
        ApiRequest request = newSessionRequest("homegroup/add");
        request.addParam("name",name);
        if (!TextUtils.isEmpty(des)){
            request.addParam("des",des);
        }
        if (!TextUtils.isEmpty(address)){
            request.addParam("address",address);
        }
        if (!TextUtils.isEmpty(coordinate)){
            request.addParam("coordinate",coordinate);
        }
        return request;
    }



    public ApiCall<Void> addMember(String homeGroupId, String phoneOrEmail){
        JsonResponse jsonResponse = new JsonResponse<>(Void.class);
       return new ApiCall<>(buildAddMemberSendRequest(homeGroupId, phoneOrEmail), jsonResponse, "POST");
    }

    /**
     * The phone number or email goes out under the key loginAccount, next to the group id.
     */
    public ApiRequest buildAddMemberSendRequest(String homeGroupId, String phoneOrEmail){
        ApiRequest request = newSessionRequest("homegroup/member/add/send");
        request.addParam("homegroupId",homeGroupId);
        request.addParam("loginAccount",phoneOrEmail);
        return request;
    }



    public ApiCall<Void> respondAddMember(String homeGroupId,boolean accept){
        JsonResponse jsonResponse = new JsonResponse<>(Void.class);
        return new ApiCall<>(buildAddMemberResponse(homeGroupId, accept), jsonResponse, "POST");
    }

    /**
     * The boolean is sent as text, so accept=true becomes "1" and false becomes "0".
     */
    public ApiRequest buildAddMemberResponse(String homeGroupId,boolean accept){
        ApiRequest request = newSessionRequest("homegroup/member/add/response");
        request.addParam("homegroupId",homeGroupId);
        request.addParam("accept",accept ? "1" : "0");
        return request;
    }



    public ApiCall<Void> deleteMember(String homeGroupId, String userId){
        JsonResponse jsonResponse = new JsonResponse<>(Void.class);
        return new ApiCall<>(buildDeleteMemberRequest(homeGroupId, userId), jsonResponse, "POST");
    }

    /**
     * Needs both ids, since the server must know which member to remove from which group.
     */
    public ApiRequest buildDeleteMemberRequest(String homeGroupId, String userId){
        ApiRequest request = newSessionRequest("homegroup/member/delete");
        request.addParam("homegroupId",homeGroupId);
        request.addParam("userId",userId);
        return request;
    }



    public ApiCall<Void> respondJoinRequest(String homeGroupId,String userId,boolean accept){
        JsonResponse jsonResponse = new JsonResponse<>(Void.class);
        return new ApiCall<>(buildJoinResponse(homeGroupId, userId, accept), jsonResponse, "POST");
    }

    /**
     * Answers a join request from userId, encoding accept as "1" or "0" in the same way as
     * buildAddMemberResponse.
     */
    public ApiRequest buildJoinResponse(String homeGroupId,String userId,boolean accept){
        ApiRequest request = newSessionRequest("homegroup/member/join/response");
        request.addParam("homegroupId",homeGroupId);
        request.addParam("userId",userId);
        request.addParam("accept",accept ? "1" : "0");
        return request;
    }


}
