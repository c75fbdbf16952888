/*
 * Declares the Retrofit endpoints the app calls. GETs fetch popups, modules, documents, surveys,
 * leaderboards and per-challenge game content, keyed by user email and by module, level and
 * challenge ids. POSTs send caller-built JSON for answers, scores, time spent, logins, logouts,
 * feedback and analytics. Each method only describes a request: a Retrofit instance turns the
 * interface into an implementation, and the returned Call must be executed or enqueued before
 * anything is sent. Relative paths resolve against that instance's base URL.
 */
package telvelor.mastero.networking;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import telvelor.mastero.models.administration.CompanyForNewDashboard;
import telvelor.mastero.models.administration.RefreshData;
import telvelor.mastero.models.authentication.AnalyticsTokenResponse;
import telvelor.mastero.models.authentication.AuthenticateUser;
import telvelor.mastero.models.authentication.Token;
import telvelor.mastero.models.challengedata.learningaidv1.LaV1Clusternames;
import telvelor.mastero.models.challengedata.learningaidv2.LaV2Clusternames;
import telvelor.mastero.models.challengedata.learningaidv3.LaV3Clusternames;
import telvelor.mastero.models.challengedata.matchrightresponse.MTRRs;
import telvelor.mastero.models.challengedata.matchrightresponsev2.MtrrV2s;
import telvelor.mastero.models.challengedata.multiplechoicequestion.Mcqs;
import telvelor.mastero.models.challengedata.multiplechoicequestion.scq.Scqs;
import telvelor.mastero.models.challengedata.trueorfalse.TrueFalses;
import telvelor.mastero.models.documents.Folders;
import telvelor.mastero.models.feedback.FeedbackResponse;
import telvelor.mastero.models.forceupdate.AppForceUpdates;
import telvelor.mastero.models.forceupdate.DisabledVersions;
import telvelor.mastero.models.leaderboard.CircularLeaderboard;
import telvelor.mastero.models.leaderboard.LeaderboardUserScores;
import telvelor.mastero.models.modules.DynamicLevels;
import telvelor.mastero.models.modules.DynamicModules;
import telvelor.mastero.models.modules.LaStatus;
import telvelor.mastero.models.modules.Modules;
import telvelor.mastero.models.modules.NextChallenge;
import telvelor.mastero.models.popups.Popup;
import telvelor.mastero.models.responses.SaveAnalyticsResponse;
import telvelor.mastero.models.responses.SaveDataResponse;
import telvelor.mastero.models.usersurvey.Surveys;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface Request {

    //Popups
    @GET("Getpopupdata/{Email}")
    Call<Popup> getPopup(@Path("Email") String userEmail);

    /**
     * The JsonObject body is sent as the caller built it, so the field names each POST needs are
     * set at the call sites, not here.
     */
    @Headers("Content-Type: application/json")
    @POST("updatepopup/")
    Call<JsonObject> postPopupStatus(@Body JsonObject body);

    //Modules Request
    @GET("GetAllModulesV4/{Email}")
    Call<Modules> getAllModules(@Path("Email") String userEmail);

    /**
     * A JSON POST that returns LaStatus, the same model getLaType fetches.
     */
    @Headers("Content-Type: application/json")
    @POST("updatenanoskillstatus/")
    Call<LaStatus> postNanoSkillTimerStatus(@Body JsonObject body);

    @GET("appforceupdate/{Email}")
    Call<AppForceUpdates> getAppForceUpdates(@Path("Email") String userEmail);

    // Get Document list
    @GET("contentrepository/{Email}")
    Call<Folders> getDocuments(@Path("Email") String userEmail);

    // Get All the Surveys

    @GET("user-surveys/")
    Call<Surveys> getSurveys();

    /**
     * Returns SaveAnalyticsResponse, the type shared with the analytics endpoints below, not
     * SaveDataResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("user-survey-preference/")
    Call<SaveAnalyticsResponse> postSurveyPreference(@Body JsonObject body);

    /**
     * The response is an untyped JsonObject, so a missing field only shows up when the caller
     * reads it by name.
     */
    @Headers("Content-Type: application/json")
    @POST("updateflag/")
    Call<JsonObject> postForceUpdateStatus(@Body JsonObject body);

    /**
     * Referral-link sign-in parses into the same AuthenticateUser model as the two email-based
     * authentication calls further down.
     */
    @Headers("Content-Type: application/json")
    @POST("Refralauth/")
    Call<AuthenticateUser> authenticateReferralLink(@Body JsonObject body);

    /**
     * Untyped JsonObject response, like postForceUpdateStatus.
     */
    @Headers("Content-Type: application/json")
    @POST("Forgotpassword/")
    Call<JsonObject> forgotPassword(@Body JsonObject body);

    /**
     * Sends the device's Firebase token in a JSON body and gets an untyped response.
     */
    @Headers("Content-Type: application/json")
    @POST("Savedevicetoken/")
    Call<JsonObject> postFirebaseToken(@Body JsonObject body);

    // Post User Notification Status
    @Headers("Content-Type: application/json")
    @POST("Savenotificationstatusv2/")
    Call<SaveDataResponse> postNotificationStatus(@Body JsonObject body);

    //Authentication API
    @FormUrlEncoded
    @Headers("Content-Type: application/x-www-form-urlencoded;charset=UTF-8")
    @POST("Token")
    Call<Token> postRetrieveAccessToken(@Field("grant_type") String grantType,
                                        @Field("Username") String Username,
                                        @Field("Password") String Password);

    /**
     * No parameters and no trailing slash, so the path is resolved exactly as written against the
     * base URL.
     */
    @GET("new-dashboard")
    Call<CompanyForNewDashboard> getCompaniesForNewDashboard();

    /**
     * Keyed by email like the other per-user GETs, and read alongside getAppForceUpdates.
     */
    @GET("globalbuild/{Email}")
    Call<DisabledVersions> getDisabledBuilds(@Path("Email") String userEmail);

    /**
     * Dynamic text for the whole dashboard, while getDynamicChallengeData narrows it to one
     * module.
     */
    @GET("Dynamictextdashboard/{Email}")
    Call<DynamicModules> getAllModulesDynamicData(@Path("Email") String userEmail);

    /**
     * Path values bind by name, not position, so the order of parameters in the signature need not
     * follow the URL.
     */
    @GET("Dynamictextchallenges/{Email}/{module_id}")
    Call<DynamicLevels> getDynamicChallengeData(@Path("Email") String userEmail, @Path("module_id") String moduleId);

    /**
     * Fetches a per-user refresh status keyed by email.
     */
    @GET("RefreshData/{Email}")
    Call<RefreshData> getRefreshDataStatus(@Path("Email") String userEmail);

    /**
     * The placeholder is UserEmail rather than Email; the Java parameter name does not matter,
     * only the annotation value.
     */
    @GET("GetLeaderboardScorerange/{UserEmail}")
    Call<CircularLeaderboard> getCircularLeaderboard(@Path("UserEmail") String email);

    /**
     * Same key as getCircularLeaderboard but parses into LeaderboardUserScores instead of a score
     * range.
     */
    @GET("GetAllUserScoreleaderboard/{UserEmail}")
    Call<LeaderboardUserScores> getLeaderboardWithUsers(@Path("UserEmail") String email);

    /**
     * Four-segment game-data lookup: email, module, level and challenge ids, all passed as
     * strings, so numeric ids are converted by the caller.
     */
    @GET("GetMTRRV2/{UserEmail}/{module_id}/{level_id}/{challenge_id}")
    Call<MtrrV2s> getMtrr2GameData(@Path("UserEmail") String emailAddress, @Path("module_id") String moduleId, @Path("level_id") String levelId, @Path("challenge_id") String challengeId);

    /**
     * The placeholder is spelled Chalenge_id and must stay identical in the path and the
     * annotation, or the method fails to build.
     */
    @GET("LAcardviewdynamiccontent/{UserEmail}/{module_id}/{level_id}/{Chalenge_id}")
    Call<LaV2Clusternames> getLearningAidV2data(@Path("UserEmail") String emailAddress, @Path("module_id") String moduleId, @Path("level_id") String levelId, @Path("Chalenge_id") String challengeId);

    /**
     * Same keys as V2, but with the v2 path suffix and the LaV3Clusternames model.
     */
    @GET("LAcardviewdynamiccontentv2/{UserEmail}/{module_id}/{level_id}/{Chalenge_id}")
    Call<LaV3Clusternames> getLearningAidV3data(@Path("UserEmail") String emailAddress, @Path("module_id") String moduleId, @Path("level_id") String levelId, @Path("Chalenge_id") String challengeId);

    /**
     * Parses into Scqs, the single-choice model nested under the multiple-choice package.
     */
    @GET("GetTM/{UserEmail}/{module_id}/{level_id}/{challenge_id}")
    Call<Scqs> getTikiMonkeysData(@Path("UserEmail") String emailAddress, @Path("module_id") String moduleId, @Path("level_id") String levelId, @Path("challenge_id") String challengeId);

    /**
     * Takes only a module id and no email.
     */
    @GET("GetILAStatusv2/{module_id}")
    Call<LaStatus> getLaType(@Path("module_id") String moduleId);

    /**
     * Challengeid here has no underscore and a capital C, so copy each endpoint's spelling
     * exactly.
     */
    @GET("GetMCQ/{Email}/{module_id}/{level_id}/{Challengeid}")
    Call<Mcqs> getMultipleChoiceQuestions(@Path("Email") String emailAddress, @Path("module_id") String moduleId, @Path("level_id") String levelId, @Path("Challengeid") String challengeId);

    /**
     * Lower-case challengeid, unlike GetMCQ's Challengeid; placeholder matching is case-sensitive.
     */
    @GET("GetMRR/{Email}/{module_id}/{level_id}/{challengeid}")
    Call<MTRRs> getMatchRightResponses(@Path("Email") String emailAddress, @Path("module_id") String moduleId, @Path("level_id") String levelId, @Path("challengeid") String challengeId);

    /**
     * Learning aid version 1 also uses the Chalenge_id spelling, like V2 and V3.
     */
    @GET("LAcardviewwithquestion/{UserEmail}/{module_id}/{level_id}/{Chalenge_id}")
    Call<LaV1Clusternames> getLearningAidV1data(@Path("UserEmail") String emailAddress, @Path("module_id") String moduleId, @Path("level_id") String levelId, @Path("Chalenge_id") String challengeId);

    /**
     * Same template as getMultipleChoiceQuestions, differing only in path and the TrueFalses
     * model.
     */
    @GET("GetTrueFalse/{Email}/{module_id}/{level_id}/{Challengeid}")
    Call<TrueFalses> getTrueOrFalse(@Path("Email") String emailAddress, @Path("module_id") String moduleId, @Path("level_id") String levelId, @Path("Challengeid") String challengeId);

    /**
     * Time spent on a challenge, with a reason, goes in the body; the result is SaveDataResponse
     * like most saves.
     */
    @Headers("Content-Type: application/json")
    @POST("Savetimespentnew/")
    Call<SaveDataResponse> postChallengeTimeSpentWithReason(@Body JsonObject body);

    /**
     * Card and challenge ids travel inside the JSON body, not in the path.
     */
    @Headers("Content-Type: application/json")
    @POST("TrackLACardv2/")
    Call<SaveDataResponse> postCardTrackId(@Body JsonObject body);

    /**
     * postAnalyticsAnswers is a separate endpoint for answers, with its own response type.
     */
    @Headers("Content-Type: application/json")
    @POST("Savechallengev2/")
    Call<SaveDataResponse> postAnswer(@Body JsonObject body);

    /**
     * The only save whose response is parsed as NextChallenge.
     */
    @Headers("Content-Type: application/json")
    @POST("SaveLevelcomplition/")
    Call<NextChallenge> postChallengeCompletion(@Body JsonObject body);

    @Headers("Content-Type: application/json")
    @POST("Saveuserscorenew/")
    Call<SaveDataResponse> postUserScore(@Body JsonObject body);

    /**
     * Updatelogoutstatus and logout are distinct paths, each taking a JSON body and returning
     * SaveDataResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("Updatelogoutstatus/")
    Call<SaveDataResponse> postUserLogoutStatus(@Body JsonObject body);

    @Headers("Content-Type: application/json")
    @POST("logout/")
    Call<SaveDataResponse> postUserLogout(@Body JsonObject body);

    /**
     * Posts to saveuserlog/, while postAnalyticsUserLogin below posts to user-login/.
     */
    @Headers("Content-Type: application/json")
    @POST("saveuserlog/")
    Call<SaveDataResponse> postUserLogin(@Body JsonObject body);

    /**
     * Posts to buildtracker/, while postBuildTracker below uses build-tracker/ with a hyphen and
     * SaveAnalyticsResponse.
     */
    @Headers("Content-Type: application/json")
    @POST("buildtracker/")
    Call<SaveDataResponse> postBuildTrackerProduction(@Body JsonObject body);

    // Authenticate User with Password
    @Headers("Content-Type: application/json")
    @POST("UserAuthencryptionv1/")
    Call<AuthenticateUser> postUserDataForAuthenticationWithPassword(@Body JsonObject body);

    // Authenticate User without Password
    @Headers("Content-Type: application/json")
    @POST("UserAuthencryptionfirstscreenv1/")
    Call<AuthenticateUser> postUserDataForAuthentication(@Body JsonObject body);

    // Get User Feedback List
    @GET("training-feedback/")
    Call<FeedbackResponse> getTrainingFeedback();

    // Post Feedback
    @Headers("Content-Type: application/json")
    @POST("savefeedbackrating/")
    Call<SaveDataResponse> postFeedback(@Body JsonObject body);

    // Track User Document List
    @Headers("Content-Type: application/json")
    @POST("content-repository-tracker/")
    Call<SaveAnalyticsResponse> postFileTracker(@Body JsonObject body);

    // Save User Learning Aid Result
    @Headers("Content-Type: application/json")
    @POST("learning-aid-answers/")
    Call<SaveAnalyticsResponse> postLearningAidData(@Body JsonObject body);

    //Analytics
    // Authenticate User
    @Headers("Content-Type: application/json")
    @POST("get-token/")
    Call<AnalyticsTokenResponse> postAnalyticsTokenData(@Body JsonObject body);

    // Save User Build
    @Headers("Content-Type: application/json")
    @POST("build-tracker/")
    Call<SaveAnalyticsResponse> postBuildTracker(@Body JsonObject body);

    // Save User Answer
    @Headers("Content-Type: application/json")
    @POST("challenge-answers/")
    Call<SaveAnalyticsResponse> postAnalyticsAnswers(@Body JsonObject body);

    // Save User Journey
    @Headers("Content-Type: application/json")
    @POST("save-user-journey/")
    Call<SaveAnalyticsResponse> postAnalyticsUserJourney(@Body JsonArray body);

    // Save User Login
    @Headers("Content-Type: application/json")
    @POST("user-login/")
    Call<SaveAnalyticsResponse> postAnalyticsUserLogin(@Body JsonObject body);

    /**
     * Returns ResponseBody, so no converter parses it and the caller must close the body; the path
     * has no trailing slash.
     */
    @Headers("Content-Type: application/json")
    @POST("sendrefreshstatus")
    Call<ResponseBody> postRefreshStatusUpdate(@Body JsonObject body);
}
