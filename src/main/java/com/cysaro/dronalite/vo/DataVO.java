/*
 * Holds one content or feed item as a flat, serializable bag of fields: media links and sizes,
 * author details, counters, permission flags, quiz and slide data, form controls and notification
 * data. Values are stored and returned as given by plain accessors. No setter validates, converts
 * or copies its input, and only the two optional-name getters turn a stored null into an empty
 * string. The field initializers and the constructor give most strings an empty value, every list
 * an empty ArrayList, and the perishable, notification and thank-you holders fresh instances. A
 * new object can therefore be read without null checks on those members. Nested objects and lists
 * are shared with callers by reference.
 */
package com.cysaro.dronalite.vo;

import com.cysaro.dronalite.Utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Implements Serializable, so default Java serialization writes every non-null field, including
 * the nested DataVO and each list element. Their classes must also be Serializable, or
 * ObjectOutputStream throws NotSerializableException.
 */
public class DataVO implements Serializable {
    /**
     * Every one of these strings starts as an empty string rather than null, so its getter returns
     * "" on a fresh object. A setter can still store null, and these getters do not guard against
     * it. Values that look numeric, such as sizes, counts and dates, are kept as text, so any
     * parsing or arithmetic happens in callers.
     */
    private String type = "", cid = "", feed_id = "", title = "", speaker = "", time = "", thumburl = "", contentUrl = "", low_url = "", med_url = "", high_url = "", high_size = "", med_size = "", low_size = "", audioUrl = "", audio_size = "", pdfUrl = "", pdf_size = "", high_thumb = "", low_thumb = "", total_result_count = "", text = "", text_from = "", text_source = "", category = "", info = "", html_text = "", content_Open_Text = "", modify_date = "", admin_message = "", article_source = "", subType = "", timeAgo = "", feedAuthorUserId = "", content_downloaddate = "";
    /**
     * The timestamp is explicitly 0, and comments, likes and views take Java's default of 0, so an
     * unset counter reads as zero rather than as missing.
     */
    private long timeStampInMillSec = 0, comments, likes, views;
    /**
     * can_recommend, can_comment, isRead and Recommendable default to true, while isBookMarked and
     * isFav take Java's default of false. A fresh item therefore reports isRead() true and isFav()
     * false.
     */
    private boolean can_recommend = true, can_comment = true, isBookMarked, isFav, isRead = true, Recommendable = true;
    /**
     * Unlike most strings here, userProfileUrl, userPlusCount and userName have no initializer and
     * stay null until set, while sharable and date start empty.
     */
    private String userProfileUrl, userPlusCount, userName, sharable = "", date = "";

    /**
     * Both optional names start empty, and their getters map a stored null back to "", so callers
     * always get a non-null string from them.
     */
    private String optionalName = "";
    private String optionalSubName = "";
    /**
     * A nested DataVO reached through getQuizVO and setQuizVO. It is null until set, and because
     * its type is DataVO it can itself hold a further nested item.
     */
    private DataVO oQuizVO;
    /**
     * Starts as an empty list. The setter replaces the reference, and a null passed in is stored
     * as is.
     */
    private ArrayList<RecommendedByVO> recommendedBYList = new ArrayList<RecommendedByVO>();
    /**
     * Null by default, unlike the other thumbnail strings, which start empty.
     */
    private String gallery_thumb;
    /**
     * Gallery images. The list starts empty and, like every list field here, is handed out by
     * reference.
     */
    private ArrayList<GalleryImagesVO> image_url = new ArrayList<>();
    private String venue = "";
    private String quiz_mode = "";
    private String question_mode = "";
    private String attempt_count = "";
    private String text_subtype = "";

    //Notification_Feed parameter
    private String noti_id = "";
    /**
     * Like noti_id above, these notification strings start empty. They are read and written
     * through the NotiId, AppId, AppIcon, NotiTimeStamp, NotiAppData and AppNotiTitle accessors,
     * whose names differ from the field names.
     */
    private String app_id = "";
    private String app_icon = "";
    private String noti_time_stamp = "";
    private String app_data = "";
    private String app_noti_title = "";

    /**
     * Created in the constructor rather than at declaration, and replaced wholesale by
     * setPerishableVO.
     */
    private PerishableVO perishableVO;

    /**
     * Quiz pages. The list starts empty and the getter returns this same instance.
     */
    private ArrayList<QuizPagesVO> quizList = new ArrayList<>();

    /**
     * Also created in the constructor, so getNotificationVo returns an object on a new item until
     * a setter stores null.
     */
    private NotificationsFeedsVO notificationVo;
    /**
     * Unlike perishableVO and notificationVo, this holder is created at declaration. All three are
     * non-null on a new object until a setter stores null.
     */
    private ThankYouContentVO thankYouContentVo = new ThankYouContentVO();
    /**
     * False by default and set only through setNotification. Nothing here links it to the contents
     * of notificationVo.
     */
    private boolean isNotification = false;
    private String Inbox_id = "";
    /**
     * Starts at 0. setSlideWatchedTime stores any long unchanged, negative values included.
     */
    private long slideWatchedTime = 0L;
    /**
     * Kept as a single string, so any list or count it encodes is interpreted by callers.
     */
    private String slidesSeen = "";
    /**
     * These two flags default to false, unlike the flags declared above, which default to true.
     */
    private boolean is_direct_link = false;
    private boolean can_email = false;
    /**
     * Slide pages, accessed through get_slideList and set_slideList. The list starts empty.
     */
    private ArrayList<SlidesVO> _slideList = new ArrayList<>();
    /**
     * Form controls, each a FormBuilderVO with its own options and answers. The list starts empty.
     */
    private ArrayList<FormBuilderVO> control_list = new ArrayList<>();
    /**
     * These four strings start empty. The action data is kept as raw text, and nothing in this
     * class parses it.
     */
    private String upNextCid = "";
    private String notificationRedirectTo = "";
    private String hiddenPayload = "";
    private String notificationActionDataJsonArray = "";


    /**
     * Fills the two holders that have no initializer, so getPerishableVO and getNotificationVo
     * return objects on a new instance. Every other field already has its value from its
     * initializer or from Java's default by the time this body runs.
     */
    public DataVO() {
        perishableVO = new PerishableVO();
        notificationVo = new NotificationsFeedsVO();

    }

    public long getTimeStampInMillSec() {
        return timeStampInMillSec;
    }

    /**
     * Stores the value as given, with no unit conversion or range check.
     */
    public void setTimeStampInMillSec(long timeStampInMillSec) {
        this.timeStampInMillSec = timeStampInMillSec;
    }

    /**
     * Returns null until setUserProfileUrl is called, because the field has no initializer.
     */
    public String getUserProfileUrl() {
        return userProfileUrl;
    }

    public void setUserProfileUrl(String userProfileUrl) {
        this.userProfileUrl = userProfileUrl;
    }

    public String getUserPlusCount() {
        return userPlusCount;
    }

    public void setUserPlusCount(String userPlusCount) {
        this.userPlusCount = userPlusCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public String getThumburl() {
        return thumburl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public void setSharable(String sharable) {
        this.sharable = sharable;
    }

    public String getSharable() {
        return sharable;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    public void setBookMarked(boolean isBookMarked) {
        this.isBookMarked = isBookMarked;
    }

    public boolean isBookMarked() {
        return isBookMarked;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public PerishableVO getPerishableVO() {
        return perishableVO;
    }

    public void setPerishableVO(PerishableVO perishableVO) {
        this.perishableVO = perishableVO;
    }

    public long getViews() {
        return views;
    }

    public void setViews(long views) {
        this.views = views;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean isFav) {
        this.isFav = isFav;
    }

    /**
     * Reads the Recommendable field. This flag is kept separately from can_recommend, which
     * isCan_recommend() returns. Both default to true, and neither setter touches the other.
     */
    public boolean isRecommendable() {
        return Recommendable;
    }

    public void setRecommendable(boolean recommendable) {
        Recommendable = recommendable;
    }

    /**
     * Returns the live list, not a copy, so adding or removing entries changes this item directly.
     */
    public ArrayList<RecommendedByVO> getRecommendedBYList() {
        return recommendedBYList;
    }

    public void setRecommendedBYList(ArrayList<RecommendedByVO> recommendedBYList) {
        this.recommendedBYList = recommendedBYList;
    }

    /**
     * Maps a stored null to an empty string. For example, after setOptionalName(null) this returns
     * "", whereas getTitle() after setTitle(null) returns null.
     */
    public String getOptionalName() {
        if(optionalName == null) return "";
        return optionalName;
    }

    public void setOptionalName(String optionalName) {
        this.optionalName = optionalName;
    }

    public String getOptionalSubName() {
        if(optionalSubName == null) return "";
        return optionalSubName;
    }

    public void setOptionalSubName(String optionalSubName) {
        this.optionalSubName = optionalSubName;
    }

    /**
     * Stores the reference, not a copy, so the nested item and the caller's object remain the same
     * instance.
     */
    public void setQuizVO(DataVO quizVO) {
        oQuizVO = quizVO;
    }

    public DataVO getQuizVO() {
        return oQuizVO;
    }

    /**
     * Returns null on a new item, because gallery_thumb has no initializer.
     */
    public String getGallery_thumb() {
        return gallery_thumb;
    }

    public void setGallery_thumb(String gallery_thumb) {
        this.gallery_thumb = gallery_thumb;
    }

    /**
     * Returns the same list instance this item holds, so edits through it are not isolated.
     */
    public ArrayList<GalleryImagesVO> getImage_url() {
        return image_url;
    }

    public void setImage_url(ArrayList<GalleryImagesVO> image_url) {
        this.image_url = image_url;
    }


    public String getContent_Open_Text() {
        return content_Open_Text;
    }

    public void setContent_Open_Text(String content_Open_Text) {
        this.content_Open_Text = content_Open_Text;
    }

    public String getModify_date() {
        return modify_date;
    }

    public void setModify_date(String modify_date) {
        this.modify_date = modify_date;
    }

    /**
     * Counts come back as longs, and each of comments, likes and views is zero until set.
     */
    public long getComments() {
        return comments;
    }

    public void setComments(long comments) {
        this.comments = comments;
    }


    /**
     * Sizes are strings stored verbatim. This class neither parses nor formats them.
     */
    public String getHigh_size() {
        return high_size;
    }

    public void setHigh_size(String high_size) {
        this.high_size = high_size;
    }

    public String getMed_size() {
        return med_size;
    }

    public void setMed_size(String med_size) {
        this.med_size = med_size;
    }

    public String getLow_size() {
        return low_size;
    }

    public void setLow_size(String low_size) {
        this.low_size = low_size;
    }

    public String getAdmin_message() {
        return admin_message;
    }

    public void setAdmin_message(String admin_message) {
        this.admin_message = admin_message;
    }

    public String getArticle_source() {
        return article_source;
    }

    public void setArticle_source(String article_source) {
        this.article_source = article_source;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudio_size() {
        return audio_size;
    }

    public void setAudio_size(String audio_size) {
        this.audio_size = audio_size;
    }

    public String getHigh_thumb() {
        return high_thumb;
    }

    public void setHigh_thumb(String high_thumb) {
        this.high_thumb = high_thumb;
    }

    public String getLow_thumb() {
        return low_thumb;
    }

    public void setLow_thumb(String low_thumb) {
        this.low_thumb = low_thumb;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public String getPdf_size() {
        return pdf_size;
    }

    public void setPdf_size(String pdf_size) {
        this.pdf_size = pdf_size;
    }

    /**
     * The result count is text, so it reads "" on a new item rather than 0.
     */
    public String getTotal_result_count() {
        return total_result_count;
    }

    public void setTotal_result_count(String total_result_count) {
        this.total_result_count = total_result_count;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText_from() {
        return text_from;
    }

    public void setText_from(String text_from) {
        this.text_from = text_from;
    }

    public String getText_source() {
        return text_source;
    }

    public void setText_source(String text_source) {
        this.text_source = text_source;
    }

    /**
     * Separate from isRecommendable() even though the meaning looks close. This flag also defaults
     * to true.
     */
    public boolean isCan_recommend() {
        return can_recommend;
    }

    public void setCan_recommend(boolean can_recommend) {
        this.can_recommend = can_recommend;
    }

    public boolean isCan_comment() {
        return can_comment;
    }

    public void setCan_comment(boolean can_comment) {
        this.can_comment = can_comment;
    }

    public String getLow_url() {
        return low_url;
    }

    public void setLow_url(String low_url) {
        this.low_url = low_url;
    }

    public String getMed_url() {
        return med_url;
    }

    public void setMed_url(String med_url) {
        this.med_url = med_url;
    }

    public String getHigh_url() {
        return high_url;
    }

    public void setHigh_url(String high_url) {
        this.high_url = high_url;
    }

    /**
     * Returns the live slide list. Replacing it through set_slideList leaves earlier references
     * pointing at the old list.
     */
    public ArrayList<SlidesVO> get_slideList() {
        return _slideList;
    }

    public void set_slideList(ArrayList<SlidesVO> _slideList) {
        this._slideList = _slideList;
    }

    public ArrayList<QuizPagesVO> getQuizList() {
        return quizList;
    }

    public void setQuizList(ArrayList<QuizPagesVO> quizList) {
        this.quizList = quizList;
    }

    /**
     * Returns a fixed marker string instead of describing any field, and calls Utils.logWithLevel
     * at level "d" on every call. Printing or concatenating a DataVO therefore never shows its
     * contents.
     */
    @Override
    public String toString() {
        Utils.logWithLevel("d", "JOHN SAMPLE", "TO STRING CALLED");
        return "JOHN SAMPLE";
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getHtml_text() {
        return html_text;
    }

    public void setHtml_text(String html_text) {
        this.html_text = html_text;
    }

    public String getFeedAuthorUserId() {
        return feedAuthorUserId;
    }

    public void setFeedAuthorUserId(String feedAuthorUserId) {
        this.feedAuthorUserId = feedAuthorUserId;
    }


    public String getQuiz_mode() {
        return quiz_mode;
    }

    public void setQuiz_mode(String quiz_mode) {
        this.quiz_mode = quiz_mode;
    }

    public String getQuestion_mode() {
        return question_mode;
    }

    public void setQuestion_mode(String question_mode) {
        this.question_mode = question_mode;
    }

    public String getAttempt_count() {
        return attempt_count;
    }

    public void setAttempt_count(String attempt_count) {
        this.attempt_count = attempt_count;
    }

    public String getContent_downloaddate() {
        return content_downloaddate;
    }

    public void setContent_downloaddate(String content_downloaddate) {
        this.content_downloaddate = content_downloaddate;
    }


    /**
     * Returns true on a new item, because isRead is initialised to true.
     */
    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public NotificationsFeedsVO getNotificationVo() {
        return notificationVo;
    }

    public void setNotificationVo(NotificationsFeedsVO notificationVo) {
        this.notificationVo = notificationVo;
    }

    public boolean isNotification() {
        return isNotification;
    }

    public void setNotification(boolean isNotification) {
        this.isNotification = isNotification;
    }

    public String getInbox_id() {
        return Inbox_id;
    }

    /**
     * Writes the capitalised Inbox_id field. The parameter name differs from it only in case.
     */
    public void setInbox_id(String inbox_id) {
        Inbox_id = inbox_id;
    }

    public long getSlideWatchedTime() {
        return slideWatchedTime;
    }

    public void setSlideWatchedTime(long slideWatchedTime) {
        this.slideWatchedTime = slideWatchedTime;
    }

    public String getSlidesSeen() {
        return slidesSeen;
    }

    public void setSlidesSeen(String slidesSeen) {
        this.slidesSeen = slidesSeen;
    }

    public boolean isIs_direct_link() {
        return is_direct_link;
    }

    public void setIs_direct_link(boolean is_direct_link) {
        this.is_direct_link = is_direct_link;
    }

    public boolean isCan_email() {
        return can_email;
    }

    public void setCan_email(boolean can_email) {
        this.can_email = can_email;
    }

    /**
     * Returns the live list of form controls, so edits to the list or to its FormBuilderVO entries
     * change this item.
     */
    public ArrayList<FormBuilderVO> getControl_list() {
        return control_list;
    }

    public void setControl_list(ArrayList<FormBuilderVO> control_list) {
        this.control_list = control_list;
    }

    /**
     * Non-null on a new item, because the field is initialised at declaration.
     */
    public ThankYouContentVO getThankYouContentVo() {
        return thankYouContentVo;
    }

    public void setThankYouContentVo(ThankYouContentVO thankYouContentVo) {
        this.thankYouContentVo = thankYouContentVo;
    }
    public String getUpNextCid() {
        return upNextCid;
    }

    public void setUpNextCid(String upNextCid) {
        this.upNextCid = upNextCid;
    }

    /**
     * Reads the text_subtype field. The accessor name is camel case while the field uses an
     * underscore.
     */
    public String getTextSubtype() {
        return text_subtype;
    }

    public void setTextSubtype(String text_subtype) {
        this.text_subtype = text_subtype;
    }

    public String getNotiId() {
        return noti_id;
    }

    public void setNotiId(String noti_id) {
        this.noti_id = noti_id;
    }

    public String getAppId() {
        return app_id;
    }

    public void setAppId(String app_id) {
        this.app_id = app_id;
    }

    public String getAppIcon() {
        return app_icon;
    }

    public void setAppIcon(String app_icon) {
        this.app_icon = app_icon;
    }

    public String getNotiTimeStamp() {
        return noti_time_stamp;
    }

    public void setNotiTimeStamp(String noti_time_stamp) {
        this.noti_time_stamp = noti_time_stamp;
    }

    /**
     * Returns the app_data field, despite the Noti prefix in the getter name.
     */
    public String getNotiAppData() {
        return app_data;
    }

    public void setNotiAppData(String app_data) {
        this.app_data = app_data;
    }

    public String getAppNotiTitle() {
        return app_noti_title;
    }

    public void setAppNotiTitle(String app_noti_title) {
        this.app_noti_title = app_noti_title;
    }

    public String getNotificationRedirectTo() {
        return notificationRedirectTo;
    }

    public void setNotificationRedirectTo(String notificationRedirectTo) {
        this.notificationRedirectTo = notificationRedirectTo;
    }

    public String getHiddenPayload() {
        return hiddenPayload;
    }

    public void setHiddenPayload(String hiddenPayload) {
        this.hiddenPayload = hiddenPayload;
    }

    /**
     * Returns the raw text stored by the setter. Nothing here checks that it is a JSON array.
     */
    public String getNotificationActionDataJsonArray() {
        return notificationActionDataJsonArray;
    }

    public void setNotificationActionDataJsonArray(String notificationActionDataJsonArray) {
        this.notificationActionDataJsonArray = notificationActionDataJsonArray;
    }
}
