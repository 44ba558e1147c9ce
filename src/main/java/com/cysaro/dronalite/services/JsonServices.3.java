package com.cysaro.dronalite.services;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.NotificationHelper;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.Utils.ViewHolder;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.cloudant.CloudantManager;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.NotificationForUserVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.icicipru.iSmartQuotes.R;

import app.db.LocalDataStore;
import java.util.LinkedList;
import java.util.Observable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds request bodies, calls the service API and binds list rows; the bind methods use the
 * context field, not their context parameters.
 */
public class JsonServices extends Observable {

    private String logTag = JsonServices.class.getSimpleName();
    boolean flag=false;
    private Context context;

    /**
     * A repeated tag keeps only the later value. On a JSONException the error is logged and the
     * object built so far is returned.
     */
    public JSONObject newJsonPair(String value, String value2, String tag, String tag2) {
        JSONObject pair = new JSONObject();
        try {
            pair.put(tag, value);
            pair.put(tag2, value2);
        } catch (JSONException e) {
            Utils.logException(e,"","");
        }
        return pair;
    }

    public JSONObject newJsonTriple(String value, String value2, String value3, String tag, String tag2, String tag3) {
        JSONObject triple = new JSONObject();
        try {
            triple.put(tag, value);
            triple.put(tag2, value2);
            triple.put(tag3, value3);
        } catch (JSONException e) {
            Utils.logException(e,"","");
        }
        return triple;
    }


    public JSONObject registerPushToken(String jsonBody,Context context,String deviceId) throws JSONException {
        final String uID = LocalDataStore.getInstance().getAccessToken(deviceId);
        // The bearer value is the Base64 of the stored access token. NO_WRAP keeps the header on
        // one line. A null stored token throws out of this method.
        String um = "Bearer " + Base64.encodeToString(uID.getBytes(), Base64.NO_WRAP);
        JSONObject jObj = null;
        if (Utils.isOnline(context)) {
            String response = Utils.requestApi(jsonBody, "https://api.service-host.example/interface/v3/RegisterPushToken.aspx", 279, context, deviceId, um);
            // Null, "timedout" and "wrongsettings" mean there is no usable reply and give null.
            // When offline the method also returns null, because jObj is never assigned.
            if (response == null || response.equalsIgnoreCase("timedout") || response.equalsIgnoreCase("wrongsettings"))
                return null;
            else
                jObj = new JSONObject(response);
            // A reply carrying "success" is returned at once, before "resp" is looked at.
            if (jObj.has("success")) {
                jObj.getString("success");
                return jObj;
            }
            // check for response
            if (jObj.has("resp")) {
                Utils.logApiResponse(279, "URL AndroidPushNotification.aspx" + response, deviceId, context, null);
                String res = jObj.getString("resp");
                // Every "resp" value ends up returning the same object. The branches differ only
                // in the message they log.
                if (res.equals("3")) {
                    Utils.logWithLevel("e", logTag, "User Does Not Exist" + jObj.toString());
                    return jObj;
                } else if (res.equals("2")) {
                    Utils.logWithLevel("e", logTag, "No values found in post" + jObj.toString());
                    return jObj;
                } else
                    Utils.logWithLevel("e", logTag, "Internal Server Error" + jObj.toString());
            }
        }
        return jObj;
    }
    
    public String sendApiRequest(String jsonBody, String methodName, int PAGE_ID) throws JSONException {
        try {
            String um = "";
            final String deviceId = AppState.getInstance().getDeviceId(context);
            String basicAuthID = "YOUR_CLIENT_ID";
            String basicAuthKey = "YOUR_CLIENT_SECRET";
            String basicAuth = basicAuthID + ":" + basicAuthKey;

            // The match is exact and case-sensitive. Auth, migrate and forgot-password calls send
            // Basic credentials, LoginViaOAuth sends an empty header, and every other call sends
            // the bearer token. A null methodName throws here and the method returns "".
            switch (methodName) {
                case "getuserauth.aspx":
                case "migrateuser.aspx":
                case "forgotpassword.aspx":
                    basicAuth = "Basic " + Base64.encodeToString(basicAuth.getBytes(), Base64.NO_WRAP);
                    um = basicAuth;
                    break;

                case "LoginViaOAuth.aspx":
                    um = "";
                    break;

                default:
                    final String uID = LocalDataStore.getInstance().getAccessToken(deviceId);
                    um = "Bearer " + Base64.encodeToString(uID.getBytes(), Base64.NO_WRAP);
            }

            String response = null;

            // Elastic requests carry their own full URL and authorization header
            if (PAGE_ID == 9098) {
                // The Cloudant header replaces the one chosen above only when it is non-empty.
                // Otherwise the header from the switch is kept.
                basicAuth = CloudantManager.getAuthorizationHeader();
                if (!TextUtils.isEmpty(basicAuth)) {
                    um = basicAuth;
                }

                // For this page id, methodName is the full URL and is not appended to the service
                // base.
                response = Utils.requestApi(jsonBody, methodName, PAGE_ID, context, deviceId, um);
            } else {
                if (LocalDataStore.getInstance().getSecuritySetting(deviceId)) {
                    response = Utils.requestApi(jsonBody, "https://api.service-host.example/interface/v3/" + methodName, PAGE_ID, context, deviceId, um);
                } else {
                    response = Utils.requestApi(jsonBody, "https://api.service-host.example/interface/v3/" + methodName, PAGE_ID, context, deviceId, um);
                }
            }

            return response;
        } catch (Exception e) {
            Utils.logException(e,"getAccessedSuccess","JsonServices.java");
        }
        // Any exception ends here with "", which callers see as different from a null reply from
        // requestApi.
        return "";
    }



    public LinkedList<DataVO> addDownloadedItem(DataVO vo, LinkedList<DataVO> dataList, boolean isCallbackElement) {
        // When not syncing, a refresh is broadcast on every call before any checks. When syncing,
        // a refresh is sent only after a new item is inserted.
        if (!AppState.getInstance().isSyncing())
        {
            Bundle bundle = new Bundle();
            bundle.putString("array_changed", "array_changed");
            Utils.sendLocalBroadcast("refresh_view", context, bundle);
        }
        try {

            // Callback elements, cid "0" and downloads below 100 percent skip insertion and
            // notification.
            if (!isCallbackElement &&  !vo.getCid().equalsIgnoreCase("0") && LocalDataStore.getInstance().getDownloadPercentage(vo.getCid()) == 100) {
                if (AppState.getInstance().isSyncing()) {

                    // Add New Item When Page Is Syncing
                    // If Item Does not exists
                    if (!LocalDataStore.getInstance().existsInTable(vo.getCid(), "data", "_cid"))
                    {
                        // The new item goes to the head of the list. The passed list is changed in
                        // place and also returned.
                        dataList.add(0, vo);
                        Bundle bundle = new Bundle();
                        bundle.putString("array_changed", "array_changed");
                        Utils.sendLocalBroadcast("refresh_view", context, bundle);
                    }
                }
                // Finished PDF downloads get no notification.
                if (!vo.getType().equalsIgnoreCase("pdf"))
                    NotificationHelper.sendNotification(context, context.getResources().getString(R.string.download_complete),
                            vo.getTitle() + " " + context.getResources().getString(R.string.find_in_my_downloads), 11, 0, true, "");

            }
        } catch (Exception e) {

        }
        return dataList;
    }

    public void downloadFile(Context context, String jsonBody, String methodName, boolean isPackDownload, int PAGE_ID) {
        SendRequestTask sendRequestTask = new SendRequestTask(context, jsonBody, methodName, isPackDownload, PAGE_ID);
        sendRequestTask.execute("");
    }



    public void bindItemView(View rootView, final DataVO vo, String feedtype, ImageLoader imageLoader,
                             Context context, boolean initializeListeners, final ViewHolder holder, final int thumbWidth,
                             final int paddingLeftRight, final int margin,int recomYPadding) {

        try {
            // An unknown or null type throws here. The empty catch below then swallows it, so the
            // row gets no binding at all, not even recommended users.
            Utils.TypeEnumaration SELECTED_VALUE = Utils.TypeEnumaration.valueOf(vo.getType().toUpperCase());

            // Temp Enums Instance
            Utils.TypeEnumaration TEMP_VALUE = SELECTED_VALUE;

            // Override NOTIFICATION FOR SYNCING
            if (vo.isNotification() && AppState.getInstance().isSyncing()) {
                // While syncing, notification items use the notification row whatever their own
                // type is.
                TEMP_VALUE = Utils.TypeEnumaration.valueOf("NOTIFICATION");
            }

            switch (TEMP_VALUE) {
                case AUDIO:
                    // Audio View
                    bindAudioHolder(holder, vo, imageLoader, thumbWidth, paddingLeftRight, margin);
                    break;

                case V:
                    bindVideoHolder(holder, vo, imageLoader, thumbWidth, paddingLeftRight, margin);
                    break;

                case ARTICLE:
                case EMBED:
                case N:
                    bindArticleItem(holder, vo, imageLoader, thumbWidth, paddingLeftRight, margin);
                    break;


                case FORM:
                case S:
                    bindSurveyItem(holder, vo, imageLoader, thumbWidth, paddingLeftRight, margin);
                    break;

                case Q:
                    bindQuizItem(holder, vo, imageLoader, thumbWidth, paddingLeftRight, margin);
                    break;

                case P:
                    bindSlidesItem(holder,vo,imageLoader,thumbWidth,paddingLeftRight,margin);
                    break;

                case PDF:
                    bindVideoItem(holder, vo, imageLoader, thumbWidth, paddingLeftRight, margin);
                    break;

                case IG:
                    bindDurationItem(holder, vo, imageLoader, thumbWidth, paddingLeftRight, margin);
                    break;

                case TEXT:
                    bindContentItem(holder,vo,imageLoader,thumbWidth,paddingLeftRight,margin,context);
                    break;

                case NOTIFICATION:
                    bindNotificationRow(holder, vo, imageLoader, thumbWidth, paddingLeftRight, margin);
                    break;

                default:
                    break;
            }

            // This runs for every handled type and also for the default case.
            bindRecommendedUsers(context, holder, vo, imageLoader, recomYPadding);

        } catch (Exception e) {

        }
    }

    public void bindRecommendedUsers(Context context, ViewHolder holder, DataVO vo, ImageLoader imageLoader, int recomYPadding) {

        if(!vo.isNotification())
        {
            // Recommended LAyout
            if(AppState.getInstance().isSyncing() && vo.getRecommendedBYList().size() > 0)
            {
                // recomYPadding is used as the side length of each avatar box.
                int boundWidth = recomYPadding;
                holder.layoutRowOne.setVisibility(View.VISIBLE);


                //Set Images
                if (vo.getRecommendedBYList().size() >= 1) {

                    holder.layoutRowThree.getLayoutParams().width = boundWidth;
                    holder.layoutRowThree.getLayoutParams().height = boundWidth;
                    imageLoader.displayImage(holder.thumbFirst, ((RecommendedByVO) vo.getRecommendedBYList().get(0)).getRecomm_uid() + Utils.getFileNameWithoutExtension(((RecommendedByVO) vo.getRecommendedBYList().get(0)).getRecomm_user_profile_url()), ((RecommendedByVO) vo.getRecommendedBYList().get(0)).getRecomm_user_profile_url(), 0, 0, 0, 0,
                            false, R.drawable.noperson, false, false, "/ProfileImages");
                    holder.thumbFirst.setAdjustViewBounds(true);
                    holder.thumbFirst.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // With one recommender the second slot stays hidden. The next block shows it
                    // again only when a second one exists.
                    holder.layoutRowFour.setVisibility(View.GONE);
                }

                if (vo.getRecommendedBYList().size() >= 2) {
                    holder.layoutRowFour.getLayoutParams().width = boundWidth;
                    holder.layoutRowFour.getLayoutParams().height = boundWidth;
                    imageLoader.displayImage(holder.thumbSecond, ((RecommendedByVO) vo.getRecommendedBYList().get(1)).getRecomm_uid() + Utils.getFileNameWithoutExtension(((RecommendedByVO) vo.getRecommendedBYList().get(1)).getRecomm_user_profile_url()), ((RecommendedByVO) vo.getRecommendedBYList().get(1)).getRecomm_user_profile_url(), 0, 0, 0, 0,
                            false, R.drawable.noperson, false, false, "/ProfileImages");
                    holder.thumbSecond.setAdjustViewBounds(true);
                    holder.thumbSecond.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.layoutRowFour.setVisibility(View.VISIBLE);
                }

                if (vo.getRecommendedBYList().size() > 2) {
                    // Only two avatars are drawn, so the caption counts the rest. For example, 5
                    // recommenders give "+3".
                    holder.tvCaption.setText("+" + (vo.getRecommendedBYList().size() - 2));
                    holder.tvCaption.setVisibility(View.VISIBLE);
                }

                holder.tvCaption.setTypeface(ListActivity.headingTypeface);
                holder.tvFooterNote.setTypeface(ListActivity.bodyTypeface);
            }
            else
            {
                // Layout Top GOne
                holder.layoutRowOne.setVisibility(View.GONE);
            }
        }
        else
        {
            if(AppState.getInstance().isSyncing() && vo.getNotificationVo().getNotificationForUserVOList().size() > 0)
            {
                // For notifications Layout
                int boundWidth = recomYPadding;
                // The sender avatar box is 8 dp, scaled for density, larger than the other
                // avatars.
                int extraBoundWidth = Utils.scaleForDensity(context, 8);
                holder.layoutRowOne.setVisibility(View.VISIBLE);
                holder.dividerBottom.setVisibility(View.GONE);
                holder.layoutSectionTwo.setVisibility(View.VISIBLE);
                holder.dividerTop.getLayoutParams().height  = extraBoundWidth;
                holder.tvCaption.setBackgroundColor(context.getResources().getColor(R.color.blue));
                holder.ivCaption.setImageResource(R.drawable.comment_white);


                //Set holder Images
                // For First Layer User
                holder.layoutRowFive.getLayoutParams().width = boundWidth + extraBoundWidth;
                holder.layoutRowFive.getLayoutParams().height = boundWidth + extraBoundWidth;
                imageLoader.displayImage(holder.thumbThird, vo.getNotificationVo().getmNotificationFromUserVO().getmUserId()
                                + Utils.getFileNameWithoutExtension(vo.getNotificationVo().getmNotificationFromUserVO().getmUserProfileUrl()),
                        vo.getNotificationVo().getmNotificationFromUserVO().getmUserProfileUrl(), 0, 0, 0, 0,
                        false, R.drawable.noperson, false, false, "/ProfileImages");
                holder.thumbThird.setAdjustViewBounds(true);
                holder.thumbThird.setScaleType(ImageView.ScaleType.CENTER_CROP);

                SpannableString str = new SpannableString(vo.getNotificationVo().getmNotificationFromUserVO().getmUserName()
                        + " : " + "\"" + vo.getNotificationVo().getmNotificationMessage() + "\"");

                // The text starts with the user name, so the range from 0 to the name length makes
                // only the name bold. For example, "Ann : \"hi\"" bolds the first 3 characters.
                str.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        0,
                        vo.getNotificationVo().getmNotificationFromUserVO().getmUserName().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.tvFooterNote.setText(str);


                //Set Images
                if (vo.getNotificationVo().getNotificationForUserVOList().size() >= 1) {

                    holder.layoutRowThree.getLayoutParams().width = boundWidth;
                    holder.layoutRowThree.getLayoutParams().height = boundWidth;
                    imageLoader.displayImage(holder.thumbFirst, ((NotificationForUserVO) vo.getNotificationVo().getNotificationForUserVOList().get(0)).getmUserId()
                                    + Utils.getFileNameWithoutExtension(((NotificationForUserVO) vo.getNotificationVo().getNotificationForUserVOList().get(0)).getmUserProfileUrl()),
                            ((NotificationForUserVO) vo.getNotificationVo().getNotificationForUserVOList().get(0)).getmUserProfileUrl(), 0, 0, 0, 0,
                            false, R.drawable.noperson, false, false, "/ProfileImages");
                    holder.thumbFirst.setAdjustViewBounds(true);
                    holder.thumbFirst.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.layoutRowFour.setVisibility(View.GONE);
                }

                if (vo.getNotificationVo().getNotificationForUserVOList().size() >= 2) {
                    holder.layoutRowFour.getLayoutParams().width = boundWidth;
                    holder.layoutRowFour.getLayoutParams().height = boundWidth;
                    imageLoader.displayImage(holder.thumbSecond, ((NotificationForUserVO) vo.getNotificationVo().getNotificationForUserVOList().get(1)).getmUserId()
                                    + Utils.getFileNameWithoutExtension(((NotificationForUserVO) vo.getNotificationVo().getNotificationForUserVOList().get(1)).getmUserProfileUrl()),
                            ((NotificationForUserVO) vo.getNotificationVo().getNotificationForUserVOList().get(1)).getmUserProfileUrl(), 0, 0, 0, 0,
                            false, R.drawable.noperson, false, false, "/ProfileImages");
                    holder.thumbSecond.setAdjustViewBounds(true);
                    holder.thumbSecond.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    holder.layoutRowFour.setVisibility(View.VISIBLE);
                }

                if (vo.getNotificationVo().getNotificationForUserVOList().size() > 2) {
                    holder.tvCaption.setText("+" + (vo.getNotificationVo().getNotificationForUserVOList().size() - 2));
                    holder.tvCaption.setVisibility(View.VISIBLE);
                }

                holder.tvCaption.setTypeface(ListActivity.headingTypeface);
                holder.tvFooterNote.setTypeface(ListActivity.bodyTypeface);
            }
            else
            {
                // Layout Top GOne
                holder.layoutRowOne.setVisibility(View.GONE);
            }
        }
    }

    public void bindArticleItem(ViewHolder holder, DataVO vo, ImageLoader imageLoader, int thumbWidth, int paddingLeftRight, int margin) {


        int layoutRowWidth = 0;
        int layoutRowHeight = 0;

        // Setting Strings To View
        String displayTitle = Utils.decodeUnicodeEscapes(vo.getTitle());

        // Typefaces
        holder.tvSecond.setTypeface(ListActivity.bodyTypeface);
        holder.tvFourth.setTypeface(ListActivity.bodyTypeface);
        holder.tvEighth.setTypeface(ListActivity.headingTypeface);
        holder.tvNinth.setTypeface(ListActivity.bodyTypeface);

        // Default View Texts
        holder.tvSixth.setText(displayTitle);
        holder.tvFirst.setText(""+vo.getComments());
        holder.tvFifth.setText(""+vo.getLikes());
        holder.tvEighth.setText(displayTitle);
        holder.tvNinth.setText(vo.getArticle_source());

        // Checking for time Present
        if(vo.getTime() != null && !vo.getTime().equals("") && !vo.getTime().equalsIgnoreCase("null")) {
            String minText = "";
            try {
                // The time is read as whole minutes. 0 or a negative value leaves the text empty
                // while the time views stay visible. Text that is not a number is shown as is,
                // followed by " mins read".
                int min = Integer.parseInt(vo.getTime());
                if (min > 1) {
                    minText = min + context.getResources().getString(R.string.min_read1);
                } else if (min == 1) {
                    minText = min + context.getResources().getString(R.string.min_read);
                }
            } catch (NumberFormatException e) {
                minText = vo.getTime() + " mins read";
            }

            holder.tvSecond.setText(minText);
            holder.tvFourth.setText(minText);
        }
        else
        {
            // GONE TIME NODES
            holder.tvSecond.setVisibility(View.GONE);
            holder.layoutLower.setVisibility(View.GONE);
        }


        // Size the thumbnail area when a thumbnail is present
        if(!vo.getThumburl().equals("") && !vo.getThumburl().equals("NA") && !vo.getThumburl().equals("null"))
        {
            // Worked example: with thumbWidth 720 and padding 32, the width is 688. The height is
            // then 344 on a phone and 172 on a tablet.
            layoutRowWidth = thumbWidth - paddingLeftRight;
            holder.layoutBack.getLayoutParams().width = layoutRowWidth;
            if(context.getResources().getBoolean(R.bool.isTablet)) {
                // Integer division truncates. A width of 690 gives 172 here and 345 on a phone.
                layoutRowHeight = (layoutRowWidth * 4) / 16;
            }
            else {
                layoutRowHeight = (layoutRowWidth * 8) / 16;
            }
            holder.layoutBack.getLayoutParams().height = layoutRowHeight;
            holder.layoutPlayer.getLayoutParams().height = layoutRowHeight;
        }
        else
        {
            // Hiding the background layout
            holder.layoutBack.setVisibility(View.GONE);
        }


        // The Below Setting Similar for all
        holder.layoutTop.getLayoutParams().width = thumbWidth - margin;
        // The cast truncates, so a thumbWidth of 721 gives 360.
        holder.layoutLinear.getLayoutParams().width = (int) (thumbWidth * 0.50);


        // Checks For Admin Message
        if(vo.getAdmin_message().equalsIgnoreCase("") || vo.getAdmin_message() == null || vo.getAdmin_message().equalsIgnoreCase("null")){
            holder.tvSixth.setVisibility(View.GONE);
        }
        else
            holder.tvSixth.setText(vo.getAdmin_message());


        // The spacer takes the same size as the thumbnail area so the text overlaid on the image
        // lines up with it. Its size is 0 when the first check found no thumbnail.
        if(!vo.getThumburl().equals("") && !vo.getThumburl().equalsIgnoreCase("NA") && vo.getThumburl() != null && !vo.getThumburl().equalsIgnoreCase("null")){
            holder.layoutBack.setVisibility(View.VISIBLE);
            holder.viewSpacer.getLayoutParams().width = layoutRowWidth;
            holder.viewSpacer.getLayoutParams().height = layoutRowHeight;
            holder.thumbLeft.setVisibility(View.VISIBLE);
            Glide.with(context).load(vo.getThumburl()).placeholder(R.drawable.list_video_image_notloaded).into(holder.thumbLeft);
            holder.thumbLeft.setAdjustViewBounds(true);
            holder.thumbLeft.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // White text is used over the image. The else branch switches to black on a light
            // background.
            holder.tvEighth.setTextColor(Color.WHITE);
            holder.tvNinth.setTextColor(Color.WHITE);

            // When there is a thumbnail, the read time shows only in tvFourth.
            holder.tvSecond.setVisibility(View.GONE);
        }
        else
        {
            holder.layoutBack.setVisibility(View.GONE);
            holder.viewSpacer.setVisibility(View.GONE);
            holder.tvEighth.setTextColor(Color.BLACK);
            holder.tvNinth.setTextColor(Color.BLACK);
            holder.layoutMiddle.setBackgroundColor(Color.parseColor("#f5f5f5"));
            holder.layoutMiddle.setVisibility(View.VISIBLE);
        }

        // Embeds that are not videos hide the time nodes
        if((vo.getSubType() == null || vo.getSubType().length() <= 0 || !vo.getSubType().equalsIgnoreCase("video"))
                && vo.getType().equalsIgnoreCase("embed"))
        {
            holder.tvSecond.setVisibility(View.GONE);
            holder.layoutLower.setVisibility(View.GONE);
        }

    }


}
