package com.cysaro.dronalite.services;
import android.content.Context;

import com.cysaro.dronalite.Utils.AppState;
import com.cysaro.dronalite.Utils.Utils;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.custom.ImageThumbLayout;
import com.cysaro.dronalite.imageloader.ImageLoader;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.FormBuilderVO;
import com.cysaro.dronalite.vo.GalleryImagesVO;
import com.cysaro.dronalite.vo.GridRowVO;
import com.cysaro.dronalite.vo.NotificationForContentVO;
import com.cysaro.dronalite.vo.NotificationForUserVO;
import com.cysaro.dronalite.vo.NotificationFromUserVO;
import com.cysaro.dronalite.vo.NotificationsFeedsVO;
import com.cysaro.dronalite.vo.OptionsVO;
import com.cysaro.dronalite.vo.PerishableVO;
import com.cysaro.dronalite.vo.QuizPagesVO;
import com.cysaro.dronalite.vo.RecommendedByVO;
import com.cysaro.dronalite.vo.SlidesVO;
import com.icicipru.iSmartQuotes.R;
import app.db.LocalDataStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonServices extends Observable {
	private Context context;

	/**
	 * Parses one content item into a DataVO. url selects the mode: "ContentInbox.aspx" and
	 * "Push_Notification_Content_Showing" unwrap an inbox envelope, "Migration_Action_Received"
	 * migrates, and "my_download_called" also records download state. url and CID must be
	 * non-null, or the first use throws into the outer catch. Every exception inside is caught and
	 * reported, so callers get a partly filled DataVO rather than an exception.
	 */
	public DataVO parseContent(LinkedList<DataVO> bList, JSONObject contentObj, String CID, boolean isFirstDataSet,
			boolean doNot_Download_Image_Flag, boolean isanendedPlayListOnVideoScrn, String call_from, String url) throws JSONException {
		DataVO dataVO = new DataVO();
		try {
			// These fields are read before any unwrapping, so for inbox items they come from the
			// envelope, not the inner content.
			if (contentObj != null) {
				if (contentObj.has("redirect_to")) {
                    dataVO.setNotificationRedirectTo(contentObj.optString("redirect_to"));
                }
				if (contentObj.has("hidden_payload")) {
                    dataVO.setHiddenPayload(contentObj.optString("hidden_payload"));
                }
				if (contentObj.has("action_data")) {
					JSONArray action_data_array = contentObj.optJSONArray("action_data");
					if (action_data_array != null && action_data_array.length() > 0) {
                        dataVO.setNotificationActionDataJsonArray(action_data_array.toString());
                    }
				}

			}
			boolean isNotification_Type = false;
			if (url.equalsIgnoreCase("ContentInbox.aspx") || url.equalsIgnoreCase("Push_Notification_Content_Showing")) {

				if (contentObj.has("modify_date"))
                {
                    dataVO.setModify_date(contentObj.optString("modify_date"));
                }
				// pushDate is applied second, so it wins when both dates are present.
				if (contentObj.has("pushDate"))
                {
                    dataVO.setModify_date(contentObj.optString("pushDate"));
                }
				if (contentObj.has("Inbox_id")) {
                    dataVO.setInbox_id(contentObj.optString("Inbox_id"));
                }
				String content_from = null;
				if (contentObj.has("content_from")) {
                    content_from = contentObj.optString("content_from");
                }
				if (contentObj.has("is_read")) {
                    dataVO.setRead(contentObj.optBoolean("is_read"));
                }
				if (contentObj.has("recomm_data")) {
					JSONObject recomObj = null;
					JSONArray recomArray = contentObj.optJSONArray("recomm_data");
					for (int i = 0; i < recomArray.length(); i++) {
						recomObj = recomArray.getJSONObject(i);
						RecommendedByVO recommd = new RecommendedByVO();
						recommd.setRecomm_uid(recomObj.optString("recomm_uid"));
						recommd.setRecomm_user_name(recomObj.optString("recomm_user_name"));
						recommd.setRecomm_user_profile_url(recomObj.optString("recomm_user_profile_url"));
						dataVO.getRecommendedBYList().add(recommd);
					}
				}

				// This is overwritten by every inbox item parsed, so the last one wins. It becomes
				// "" when Inbox_id is absent.
				ListActivity.inboxStartIndex = contentObj.optString("Inbox_id");

				// From here on, contentObj is the inner object, so every later read sees
				// content_json or noti_json rather than the inbox wrapper. If content_json is
				// absent, contentObj becomes null and the next read throws into the outer catch.
				if (contentObj.optString("module_type") != null && contentObj.optString("module_type").equalsIgnoreCase("CONTENT")) {
					contentObj = contentObj.optJSONObject("content_json");
				} else if (contentObj.optString("module_type") != null && contentObj.optString("module_type").equalsIgnoreCase("NOTI")) {
					dataVO.setNotification(true);

					// Marking the item as a notification skips the whole content block below. Such
					// an item carries only the notification fields.
					if (contentObj.has("noti_json")) {
						contentObj = contentObj.optJSONObject("noti_json");

						NotificationForContentVO nForContentVo;
						if (contentObj.has("noti_for_content")) {
							JSONObject json = contentObj.optJSONObject("noti_for_content");
							dataVO.setCid(json.optString("cid"));
							dataVO.setTitle(json.optString("content_title"));
							dataVO.setType(json.optString("content_type"));
							nForContentVo = new NotificationForContentVO(dataVO.getCid(), dataVO.getTitle(), dataVO.getType());
						} else {
							nForContentVo = new NotificationForContentVO();
						}

						NotificationFromUserVO nFromUserVO;
						if (contentObj.has("noti_from_user")) {
							JSONObject json = contentObj.optJSONObject("noti_from_user");
							nFromUserVO = new NotificationFromUserVO(json.optString("uid"), json.optString("user_name"), json.optString("user_profile_url"));
						} else {
							nFromUserVO = new NotificationFromUserVO();
						}

						// After the loop this holds only the last noti_for_user entry, or an empty
						// VO. The full list is attached separately below.
						NotificationForUserVO nForUserVO = new NotificationForUserVO();
						ArrayList<NotificationForUserVO> list = new ArrayList<NotificationForUserVO>();
						if (contentObj.has("noti_for_user")) {
							JSONArray nForUserArray = contentObj.optJSONArray("noti_for_user");
							for (int i = 0; i < nForUserArray.length(); i++) {
								JSONObject json = nForUserArray.getJSONObject(i);
								nForUserVO = new NotificationForUserVO(json.optString("uid"), json.optString("user_name"), json.optString("user_profile_url"));
								list.add(nForUserVO);
							}

						}

						String noti_id = contentObj.optString("noti_id");
						String noti_date = contentObj.optString("noti_date");
						String noti_type = contentObj.optString("noti_type");
						String noti_message = contentObj.optString("noti_message");

						NotificationsFeedsVO notificationsFeedsVO = new NotificationsFeedsVO(noti_id, noti_date, noti_type, noti_message, nForContentVo, nFromUserVO, nForUserVO);
						notificationsFeedsVO.setNotificationForUserVOList(list);
						dataVO.setNotificationVo(notificationsFeedsVO);
					}

					// content_from was read from the envelope before unwrapping.
					if (content_from != null) {
						if (content_from.equalsIgnoreCase("NEW_LINK"))
						{
							isNotification_Type = true; // such notifications are not added to the inbox list
						}
					}
				}
			}

			if (!dataVO.isNotification()) {

				dataVO.setTotal_result_count(url);
				dataVO.setAdmin_message(contentObj.optString("admin_message"));
				// For inbox items the date was already taken from the envelope (modify_date or
				// pushDate) and must not be replaced by the inner content's date.
				if (!url.equalsIgnoreCase("ContentInbox.aspx")) {
					dataVO.setModify_date(contentObj.optString("modify_date"));
				}
				dataVO.setFav(contentObj.optBoolean("fav"));
				dataVO.setBookMarked(contentObj.optBoolean("bookMarked"));
				// Both values reflect the time of parsing, not anything sent by the server.
				dataVO.setTimeAgo(AppState.getInstance().getCurrentData().getTimeAgo());
				dataVO.setTimeStampInMillSec(System.currentTimeMillis());

				try {
					if (contentObj.has("like_count")) {
						dataVO.setLikes(contentObj.optInt("like_count"));
					} else {
						dataVO.setLikes(contentObj.optInt("likes"));
					}
				} catch (Exception e1) {
					Utils.logException(e1, "", "");
				}

				dataVO.setType(contentObj.optString("type"));

				// A non-empty CID argument takes precedence over the cid in the JSON.
				if (!CID.equals(""))
					dataVO.setCid(CID);
				else {
					dataVO.setCid(contentObj.optString("cid"));
				}

				// "1" or "true" enables and "0" disables. Any other value, including "false",
				// leaves the DataVO default.
				if (contentObj.has("can_recommend")) {
					String freq = contentObj.optString("can_recommend");
					if (freq.equals("1") || freq.equals("true")) {
                        dataVO.setCan_recommend(true);
                    } else if (freq.equals("0")) {
                        dataVO.setCan_recommend(false);
                    }
				}

				if (contentObj.has("can_comment")) {
					String freq = contentObj.optString("can_comment");
					if (freq.equals("1") || freq.equals("true")) {
                        dataVO.setCan_comment(true);
                    } else if (freq.equals("0")) {
                        dataVO.setCan_comment(false);
                    }
				}

				if (!contentObj.has("author")) {
					dataVO.setSpeaker(contentObj.optString("speaker"));
				} else {
					dataVO.setSpeaker(contentObj.optString("author"));
				}

				dataVO.setCategory(contentObj.optString("category"));
				dataVO.setTitle(contentObj.optString("title"));
				// delete_on_perish defaults to true when the key is absent.
				if (contentObj.has("perish")) {
					JSONObject perishObj = contentObj.optJSONObject("perish");
					PerishableVO perishableVO = new PerishableVO();
					perishableVO.setPerishOn(perishObj.optString("perish_on"));
					perishableVO.setPerishAfter(perishObj.optString("perish_after"));

                    if (perishObj.has("delete_on_perish")) {
                        perishableVO.setDelete_on_perish(perishObj.optBoolean("delete_on_perish"));
                    } else {
                        perishableVO.setDelete_on_perish(true);
                    }
					dataVO.setPerishableVO(perishableVO);
				}

				// "" and "NA" (any case) count as no value. A usable "info" below overrides
				// "description".
				if (contentObj.optString("description") != null && !contentObj.optString("description").equals("") && !contentObj.optString("description").equalsIgnoreCase("NA")) {
                    dataVO.setInfo(contentObj.optString("description"));
                }
				if (!contentObj.optString("info").equals("") && !contentObj.optString("info").equalsIgnoreCase("NA")) {
                    dataVO.setInfo(contentObj.optString("info"));
                }
				if (contentObj.optString("html_text") != null && !contentObj.optString("html_text").equals("") && !contentObj.optString("html_text").equalsIgnoreCase("NA")) {
                    dataVO.setHtml_text(contentObj.optString("html_text"));
                }

				if (!contentObj.has("length"))
                {
                    dataVO.setTime(contentObj.optString("time"));
                } else {
                    dataVO.setTime(contentObj.optString("length"));
                }

				// A missing or non-numeric view leaves the views default, and the failure is only
				// logged.
				try {
					dataVO.setViews(Long.parseLong(contentObj.optString("view")));
				} catch (Exception e) {
					Utils.logException(e, "", "");
				}

				try {
					if (contentObj.has("comment_count")) {
						dataVO.setComments(contentObj.optInt("comment_count"));
					} else {
						dataVO.setComments(contentObj.optInt("comments"));
					}
				} catch (Exception e) {
					Utils.logException(e, "", "");
				}

				// The displayed date is today's date in the app's standard format, not a value
				// from the JSON.
				dataVO.setDate(Utils.formatDate(new Date(), context.getResources().getString(R.string.standard_date_format)));
				JSONObject obj;
				// type comes from optString, so it is "" when absent and then no branch matches.
				if (dataVO.getType().equalsIgnoreCase("v")) {
					// Video URLs come either nested under video_url or as flat fields. Note the
					// flat audio key is "audioUrl" while the nested one is "audio_url".
					obj = contentObj.optJSONObject("video_url");
					if (obj != null) {
						dataVO.setHigh_url(obj.optString("high_url"));
						dataVO.setMed_url(obj.optString("med_url"));
						dataVO.setLow_url(obj.optString("low_url"));
						dataVO.setHigh_size(obj.optString("high_size"));
						dataVO.setMed_size(obj.optString("med_size"));
						dataVO.setLow_size(obj.optString("low_size"));
						dataVO.setAudioUrl(obj.optString("audio_url"));
						dataVO.setAudio_size(obj.optString("audio_size"));
					} else {
						dataVO.setHigh_url(contentObj.optString("high_url"));
						dataVO.setMed_url(contentObj.optString("med_url"));
						dataVO.setLow_url(contentObj.optString("low_url"));
						dataVO.setHigh_size(contentObj.optString("high_size"));
						dataVO.setMed_size(contentObj.optString("med_size"));
						dataVO.setLow_size(contentObj.optString("low_size"));
						dataVO.setAudioUrl(contentObj.optString("audioUrl"));
						dataVO.setAudio_size(contentObj.optString("audio_size"));
					}

					// Thumbnail precedence: thumbnail_url (high if usable, else low), then flat
					// low_thumb, then flat high_thumb, which overrides it. thumburl is used only
					// if all of these left it empty or "NA". For example, low_thumb "a.jpg" with
					// high_thumb "NA" gives "a.jpg".
					JSONObject thumbObj = contentObj.optJSONObject("thumbnail_url");
					if (thumbObj != null) {
						dataVO.setHigh_thumb(thumbObj.optString("high_thumb"));
						dataVO.setLow_thumb(thumbObj.optString("low_thumb"));
						if (!dataVO.getHigh_thumb().equals("") && !dataVO.getHigh_thumb().equalsIgnoreCase("NA")) {
                            dataVO.setThumburl(dataVO.getHigh_thumb());
                        } else {
                            dataVO.setThumburl(dataVO.getLow_thumb());
                        }
					}
					if (contentObj.has("low_thumb")) {
						String temp = contentObj.optString("low_thumb");
						if (!temp.equals("") && !temp.equalsIgnoreCase("NA")) {
                            dataVO.setThumburl(temp);
                        }
					}
					if (contentObj.has("high_thumb")) {
						String temp = contentObj.optString("high_thumb");
						if (!temp.equals("") && !temp.equalsIgnoreCase("NA")) {
                            dataVO.setThumburl(temp);
                        }
					}

					if (dataVO.getThumburl().equals("") || dataVO.getThumburl().equalsIgnoreCase("NA")) {
						if (contentObj.has("thumburl")) {
							String temp = contentObj.optString("thumburl");
							if (!temp.equals("") && !temp.equalsIgnoreCase("NA")) {
                                dataVO.setThumburl(temp);
                            }
						}
					}

					if (!doNot_Download_Image_Flag) {
						ImageLoader imageLoader = new ImageLoader(context);
						ImageThumbLayout imageThumbLayout = new ImageThumbLayout(context);
						imageThumbLayout.setCaption("");
						imageLoader.display(imageThumbLayout, CID, dataVO.getThumburl(), 0, 0, 0, 291, false, 0, true);
					}

				} else if (dataVO.getType().equalsIgnoreCase("pdf")) {
					obj = contentObj.optJSONObject("pdf_url");
					if (obj != null) {
						// A PDF reuses the audio URL and size fields for its file.
						dataVO.setAudioUrl(obj.optString("pdf_url"));
						dataVO.setAudio_size(obj.optString("pdf_size"));
					}
				} else if (dataVO.getType().equalsIgnoreCase("audio")) {
					obj = contentObj.optJSONObject("audio_url");
					if (obj != null) {
						dataVO.setAudioUrl(obj.optString("audio_url"));
						dataVO.setAudio_size(obj.optString("audio_size"));
					} else {
						dataVO.setAudioUrl(contentObj.optString("audioUrl"));
						dataVO.setAudio_size(contentObj.optString("audio_size"));
					}
					dataVO.setContentUrl(dataVO.getAudioUrl());
				} else if (dataVO.getType().equalsIgnoreCase("q") || dataVO.getType().equalsIgnoreCase("s")) {

					JSONArray optionArray;
					JSONArray correctOptionArray;
					QuizPagesVO pageVO;
					OptionsVO optionVO;
					JSONObject quizObj;
					// quiz_data is preferred over survey_data. quizList is read only when neither
					// gave an object, and it uses keys named after the QuizPagesVO and OptionsVO
					// fields.
					if (contentObj.has("quiz_data") || contentObj.has("quizList") || contentObj.has("survey_data")) {
						if (contentObj.has("quiz_data")) {
							obj = contentObj.optJSONObject("quiz_data");
						} else if (contentObj.has("survey_data")) {
							obj = contentObj.optJSONObject("survey_data");
						} else {
							obj = null;
						}
						// -2 stands for "no usable count". For example, attempt_count "3" gives 3,
						// while "0", "" or "null" keep -2.
						int attemptCountDatabaseVal = -2;
						if (obj != null) {
							if (dataVO.getType().equalsIgnoreCase("q")) {
								dataVO.setQuiz_mode(obj.optString("quiz_mode"));
								dataVO.setQuestion_mode(obj.optString("question_mode"));
								dataVO.setAttempt_count(obj.optString("attempt_count"));
								if (obj.optString("attempt_count") != null && !obj.optString("attempt_count").equals("null") && !obj.optString("attempt_count").equals("")) {
									if (!obj.optString("attempt_count").equals("0")) {
										attemptCountDatabaseVal = Integer.parseInt(obj.optString("attempt_count"));
									}
								}
								// This runs only when not on the first data set. A stored count of
								// -1 leads to an insert, and a stored count above the server's is
								// lowered to it. A stored count at or below the server's is left
								// alone.
								int entry = LocalDataStore.getInstance().getAttemptCount(dataVO.getCid());
								if (entry == -1 && !isFirstDataSet) {
									LocalDataStore.getInstance().insertQuizAttempt(CID, attemptCountDatabaseVal);
								} else if (entry > attemptCountDatabaseVal && !isFirstDataSet) {
									LocalDataStore.getInstance().updateQuizAttemptCount(CID, attemptCountDatabaseVal);
								}
							} else if (dataVO.getType().equalsIgnoreCase("s")) {
								dataVO.setQuestion_mode(obj.optString("survey_mode"));
							}
							JSONArray pageArray = obj.optJSONArray("question");
							if (pageArray != null) {
								ImageLoader imageLoader = new ImageLoader(context);
								for (int i = 0; i < pageArray.length(); i++) {
									quizObj = (JSONObject) pageArray.get(i);
									pageVO = new QuizPagesVO();
									pageVO.setQuestion(quizObj.optString("question_text"));
									pageVO.setQnurl(quizObj.optString("question_image_url"));
									pageVO.setqType(quizObj.optString("question_type"));
									// Page ids take the form cid_position, for example "123_0".
									// The same id is set again after the options are read.
									pageVO.setId(dataVO.getCid() + "_" + i);
									if (quizObj.has("option")) {
										optionArray = quizObj.optJSONArray("option");
										if (optionArray != null) {
											for (int j = 0; j < optionArray.length(); j++) {
												optionVO = new OptionsVO();
												optionVO.set_O(optionArray.optString(j));
												optionVO.setIndex(j);
												pageVO.getOptionList().add(optionVO);
											}
										}
									}

									if (quizObj.has("correct_option")) {
										correctOptionArray = quizObj.getJSONArray("correct_option");
										if (correctOptionArray != null) {
											for (int j = 0; j < correctOptionArray.length(); j++) {
												optionVO = new OptionsVO();
												optionVO.set_O(correctOptionArray.optString(j));
												pageVO.getCorrectOptionList().add(optionVO);
											}
										}
									}

									// The display index is stored separately, and quizList keeps
									// the JSON order.
									pageVO.setIndex(quizObj.optInt("question_display_index"));
									pageVO.setId(dataVO.getCid() + "_" + i);
									dataVO.getQuizList().add(pageVO);

								}
							}
						} else if (contentObj.has("quizList")) {
							if (dataVO.getType().equalsIgnoreCase("q")) {
								dataVO.setQuiz_mode(contentObj.optString("quiz_mode"));
								dataVO.setQuestion_mode(contentObj.optString("question_mode"));
								dataVO.setAttempt_count(contentObj.optString("attempt_count"));
								// In this branch obj is null unless quiz_data or survey_data held
								// a non-object, so the count is normally parsed directly; a
								// missing or non-numeric attempt_count throws here and ends all
								// further parsing through the outer catch.
								if (obj != null) {
									if (obj.optString("attempt_count") != null && !obj.optString("attempt_count").equals("null") && !contentObj.optString("attempt_count").equals("")) {
										if (!obj.optString("attempt_count").equals("0")) {
											attemptCountDatabaseVal = Integer.parseInt(contentObj.optString("attempt_count"));
										}
									}
								} else {
									attemptCountDatabaseVal = Integer.parseInt(contentObj.optString("attempt_count"));
								}
								int attemptCount = LocalDataStore.getInstance().getAttemptCount(dataVO.getCid());
								if (attemptCount == -1 && !isFirstDataSet) {
									LocalDataStore.getInstance().insertQuizAttempt(CID, attemptCountDatabaseVal);
								} else if (attemptCount > attemptCountDatabaseVal && !isFirstDataSet) {
									LocalDataStore.getInstance().updateQuizAttemptCount(CID, attemptCountDatabaseVal);
								}
							} else if (dataVO.getType().equalsIgnoreCase("s")) {
								dataVO.setQuestion_mode(contentObj.optString("question_mode"));
							}
							JSONArray pageArray = contentObj.optJSONArray("quizList");
							if (pageArray != null) {
								for (int i = 0; i < pageArray.length(); i++) {
									quizObj = (JSONObject) pageArray.get(i);
									pageVO = new QuizPagesVO();
									pageVO.setQuestion(quizObj.optString("question"));
									pageVO.setQnurl(quizObj.optString("qnurl"));
									pageVO.setqType(quizObj.optString("qType"));
									pageVO.setId(dataVO.getCid() + "_" + i);
									if (quizObj.has("optionList")) {

										optionArray = quizObj.optJSONArray("optionList");
										if (optionArray != null) {
											for (int j = 0; j < optionArray.length(); j++) {
												optionVO = new OptionsVO();
												try {
													// Each option must be a JSON object string. A bad
													// entry is logged and skipped, so indexes come from
													// its "index" field rather than its position.
													JSONObject opetionObject = new JSONObject(optionArray.optString(j));
													optionVO.set_O(opetionObject.optString("_O"));
													optionVO.set_R(opetionObject.optString("_R"));
													optionVO.setIndex(opetionObject.optInt("index"));
													pageVO.getOptionList().add(optionVO);
												} catch (Exception e) {
													Utils.logException(e, "enterShortDATAInContentVO", "JsonServices");
												}
											}
										}
									}

									if (quizObj.has("correctOptionList")) {
										correctOptionArray = quizObj.getJSONArray("correctOptionList");
										if (correctOptionArray != null) {
											for (int j = 0; j < correctOptionArray.length(); j++) {
												optionVO = new OptionsVO();
												optionVO.set_O(correctOptionArray.optString(j));
												pageVO.getCorrectOptionList().add(optionVO);
											}

										}
									}

									if (quizObj.has("anslist")) {
										JSONArray anslistArray = quizObj.getJSONArray("anslist");
										if (anslistArray != null) {
											for (int index = 0; index < anslistArray.length(); index++) {
												// getInt throws on a non-numeric entry, which ends
												// the whole parse.
												pageVO.getAnslist().add(anslistArray.getInt(index));
											}
										}
									}

									if (quizObj.has("subAns")) {
										if (!quizObj.optString("subAns").equals("")) {
											pageVO.setSubAns(quizObj.optString("subAns"));
										}
									}
									pageVO.setIndex(quizObj.optInt("index"));
									pageVO.setId(dataVO.getCid() + "_" + i);
									dataVO.getQuizList().add(pageVO);

								}
							}
						}
					}
				} else if (dataVO.getType().equalsIgnoreCase("embed")) {
					if (contentObj.has("embed_data")) {
						obj = contentObj.optJSONObject("embed_data");
						// getString throws when embed_image_url or thumburl is missing, aborting
						// the parse. The other embed fields fall back to "".
						dataVO.setThumburl(obj.getString("embed_image_url"));
						dataVO.setContentUrl(obj.optString("embed_source_url"));
						dataVO.setArticle_source(obj.optString("embed_provider"));
					} else {
						dataVO.setThumburl(contentObj.getString("thumburl"));
						dataVO.setContentUrl(contentObj.optString("contentUrl"));
						dataVO.setArticle_source(contentObj.optString("article_source"));
					}
					if (!doNot_Download_Image_Flag) {
						ImageLoader imageLoader = new ImageLoader(context);
						ImageThumbLayout imageThumbLayout = new ImageThumbLayout(context);
						imageThumbLayout.setCaption("");
						imageLoader.display(imageThumbLayout, CID, dataVO.getThumburl(), 0, 0, 0, 291, false, 0, true);
					}
				} else if (dataVO.getType().equalsIgnoreCase("article")) { //only for article 
					if (contentObj.has("image_url")) {
						// Entries may be objects holding image_url or plain URL strings. The first
						// entry fills thumburl if it is still empty. Flat thumburl is used only
						// when image_url is empty or not an array.
						JSONArray imageArray = contentObj.optJSONArray("image_url");
						if (imageArray != null && imageArray.length() > 0) {
							for (int i = 0; i < imageArray.length(); i++) {
								GalleryImagesVO galleryImagesVO = new GalleryImagesVO();
								try {
									JSONObject jsonObject = new JSONObject(imageArray.optString(i));
									galleryImagesVO.setImage_url(jsonObject.optString("image_url"));
									dataVO.getImage_url().add(galleryImagesVO);
								} catch (JSONException e) {
									galleryImagesVO.setImage_url(imageArray.optString(i));
									dataVO.getImage_url().add(galleryImagesVO);
								}

								if (dataVO.getThumburl().equals("")) {
                                    dataVO.setThumburl(galleryImagesVO.getImage_url());
                                }
							}

						} else {
							if (contentObj.has("thumburl")) {
								dataVO.setThumburl(contentObj.optString("thumburl"));
							}
						}
					}

					if (contentObj.has("source_url")) {
						dataVO.setContentUrl(contentObj.optString("source_url"));
					} else {
						dataVO.setContentUrl(contentObj.optString("contentUrl"));
					}
					if (contentObj.has("article_provider")) {
						dataVO.setArticle_source(contentObj.optString("article_provider"));
					} else {
						dataVO.setArticle_source(contentObj.optString("article_source"));
					}

					if (!doNot_Download_Image_Flag) {
						ImageLoader imageLoader = new ImageLoader(context);
						ImageThumbLayout imageThumbLayout = new ImageThumbLayout(context);
						imageThumbLayout.setCaption("");
						imageLoader.display(imageThumbLayout, CID, dataVO.getThumburl(), 0, 0, 0, 291, false, 0, true);
					}
				} else if (dataVO.getType().equalsIgnoreCase("text")) {
					JSONObject textDataObj = contentObj.optJSONObject("text_data");
					if (textDataObj != null) {
						dataVO.setText(textDataObj.optString("text"));
						dataVO.setText_from(textDataObj.optString("text_from"));
						dataVO.setText_source(textDataObj.optString("text_source"));
						// For text items, the title is replaced by the text itself.
						dataVO.setTitle(dataVO.getText());

					}
					if (contentObj.has("sub_type")) {
						dataVO.setTextSubtype(contentObj.optString("sub_type"));
						// The literal string "null" counts as no subtype.
						if (!dataVO.getTextSubtype().equals("null") && !dataVO.getTextSubtype().equals(""))
						{
							if (contentObj.optJSONObject("noti_data") != null) {
								JSONObject notiDataObj = contentObj.optJSONObject("noti_data");
								// noti_id must be an integer string. Otherwise parsing stops here
								// before anything is stored.
								Integer noti_id = Integer.parseInt(notiDataObj.optString("noti_id"));
								dataVO.setNotiId(notiDataObj.optString("noti_id"));
								dataVO.setAppId(notiDataObj.optString("app_id"));
								dataVO.setNotiTimeStamp(notiDataObj.optString("noti_time_stamp"));
								dataVO.setNotiAppData(notiDataObj.optString("app_data"));
								dataVO.setAppNotiTitle(notiDataObj.optString("app_title"));
								LocalDataStore.getInstance().insertAppNotification(noti_id, notiDataObj.optString("app_id"), notiDataObj.optString("app_data"), notiDataObj.optString("noti_time_stamp"));
								JSONObject iconObj = notiDataObj.optJSONObject("app_icon");
								// The icon is picked by the channel id density. Any value other
								// than ldpi, mdpi or hdpi falls back to xhdpi.
								if (AppState.getInstance().getChannelId().equalsIgnoreCase("ldpi")) {
									dataVO.setAppIcon(iconObj.optString("ldpi"));
								} else if (AppState.getInstance().getChannelId().equalsIgnoreCase("mdpi")) {
									dataVO.setAppIcon(iconObj.optString("mdpi"));
								} else if (AppState.getInstance().getChannelId().equalsIgnoreCase("hdpi")) {
									dataVO.setAppIcon(iconObj.optString("hdpi"));
								} else {
									dataVO.setAppIcon(iconObj.optString("xhdpi"));
								}

							}

						}
					}

				} else if (dataVO.getType().equalsIgnoreCase("form")) {
					JSONObject formObj = null;
					// The controls may sit inside form_content or directly on the content object.
					if (contentObj.has("form_content") || contentObj.has("control_list")) {
						if (contentObj.has("form_content")) {
							formObj = contentObj.optJSONObject("form_content");
						} else {
							formObj = contentObj;
						}
					}
					if (formObj != null && formObj.has("control_list")) {
						JSONArray controlArray = formObj.optJSONArray("control_list");
						for (int i = 0; i < controlArray.length(); i++) {
							JSONObject controlObj = controlArray.getJSONObject(i);
							FormBuilderVO formBuilderVO = new FormBuilderVO();
							formBuilderVO.setCid(controlObj.optString("cid"));
							formBuilderVO.setType(controlObj.optString("type"));
							formBuilderVO.setHeader(controlObj.optString("header"));
							formBuilderVO.setPlace_holder(controlObj.optString("place_holder"));
							formBuilderVO.setHelp_text(controlObj.optString("help_text"));
							formBuilderVO.setTooltip_text(controlObj.optString("tooltip_text"));
							// Controls are required unless told otherwise, and "other" is off by
							// default.
							formBuilderVO.setRequired(controlObj.optBoolean("required", true));
							formBuilderVO.setInclude_other(controlObj.optBoolean("include_other", false));
							formBuilderVO.setInclude_other_text(controlObj.optString("include_other_text"));
							if (controlObj.has("option_list")) {
								JSONArray optionArray = controlObj.optJSONArray("option_list");
								for (int j = 0; j < optionArray.length(); j++) {
									OptionsVO optionVO = new OptionsVO();
									// Options may be objects holding _O or plain strings.
									try {
										optionVO.set_O(new JSONObject(optionArray.get(j).toString()).optString("_O"));
									} catch (Exception e) {
										optionVO.set_O(optionArray.optString(j));
									}
									optionVO.setIndex(j);
									formBuilderVO.getOption_list().add(optionVO);
								}
								// an "other" option is appended unless the last option already is one
								boolean addOtherOption;
								try {
									if (formBuilderVO.getOption_list().size() > 0) {
										String lastOption = formBuilderVO.getOption_list().get(formBuilderVO.getOption_list().size() - 1).get_O();
										addOtherOption = !lastOption.equals(formBuilderVO.getInclude_other_text()) && !lastOption.equals("Others") && formBuilderVO.isInclude_other();
									} else {
										addOtherOption = formBuilderVO.isInclude_other();
									}
								} catch (Exception e) {
									addOtherOption = formBuilderVO.isInclude_other();
								}
								// Worked example: options "A","B" with include_other true and an
								// empty include_other_text append "Others" at index 2. The index
								// is the JSON option count, so it also counts entries whose text
								// failed to parse. Only radio and checkbox controls get the extra
								// option.
								if (addOtherOption && (formBuilderVO.getType().equalsIgnoreCase("radio") || formBuilderVO.getType().equalsIgnoreCase("checkbox"))) {
									OptionsVO otherOptionVO = new OptionsVO();
									if (formBuilderVO.getInclude_other_text() != null && !formBuilderVO.getInclude_other_text().equals("") && !formBuilderVO.getInclude_other_text().equalsIgnoreCase("null")) {
										otherOptionVO.set_O(formBuilderVO.getInclude_other_text());
									} else {
										otherOptionVO.set_O("Others");
									}
									otherOptionVO.setIndex(optionArray.length());
									formBuilderVO.getOption_list().add(otherOptionVO);
								}
							}

							if (controlObj.has("selected_index")) {
								// Checkbox controls carry an array of selected indexes, while
								// every other type carries a single int.
								if (formBuilderVO.getType().equalsIgnoreCase("checkbox")) {
									JSONArray selectedArray = controlObj.optJSONArray("selected_index");
									for (int j = 0; j < selectedArray.length(); j++) {
										formBuilderVO.getSelected_index().add(selectedArray.optInt(j));
									}
								} else {
									formBuilderVO.getSelected_index().add(controlObj.optInt("selected_index"));
								}
							}
							if (controlObj.has("row")) {
								JSONArray rowArray = controlObj.optJSONArray("row");
								for (int j = 0; j < rowArray.length(); j++) {
									JSONObject rowObj = rowArray.optJSONObject(j);
									GridRowVO gridRowVO = new GridRowVO();
									gridRowVO.setValue(rowObj.optString("value"));
									formBuilderVO.getRow().add(gridRowVO);
								}
							}
							// Columns go into the same option_list after the options, and their
							// index restarts at 0. For example, 2 options plus 3 columns give 5
							// entries indexed 0,1,0,1,2.
							if (controlObj.has("column")) {
								JSONArray columnArray = controlObj.optJSONArray("column");
								for (int j = 0; j < columnArray.length(); j++) {
									OptionsVO columnVO = new OptionsVO();
									try {
										columnVO.set_O(new JSONObject(columnArray.get(j).toString()).optString("_O"));
									} catch (Exception e) {
										columnVO.set_O(columnArray.optString(j));
									}
									columnVO.setIndex(j);
									formBuilderVO.getOption_list().add(columnVO);
								}
							}
							dataVO.getControl_list().add(formBuilderVO);
						}
					}

					// thankyou_content is preferred over thankYouContentVo.
					if (contentObj.has("thankyou_content") || contentObj.has("thankYouContentVo")) {
						JSONObject thankYouObj;
						if (contentObj.has("thankyou_content")) {
							thankYouObj = contentObj.optJSONObject("thankyou_content");
						} else {
							thankYouObj = contentObj.optJSONObject("thankYouContentVo");
						}
						if (thankYouObj != null) {
							dataVO.getThankYouContentVo().setTitle(thankYouObj.optString("title"));
							dataVO.getThankYouContentVo().setText(thankYouObj.optString("text"));
						}
					}
				} else if (dataVO.getType().equalsIgnoreCase("n")) {

					dataVO.setOptionalName(context.getResources().getString(R.string.newsletter));
					if (contentObj.has("image_url")) {
						JSONArray jsonArray = contentObj.getJSONArray("image_url");
						if (jsonArray != null) {

							for (int i = 0; i < jsonArray.length(); i++) {
								GalleryImagesVO galleryImagesVO = new GalleryImagesVO();
								try {
									JSONObject jsonObject = new JSONObject(jsonArray.optString(i));
									galleryImagesVO.setImage_url(jsonObject.optString("image_url"));
									dataVO.getImage_url().add(galleryImagesVO);
								} catch (JSONException e) {
									galleryImagesVO.setImage_url(jsonArray.optString(i));
									dataVO.getImage_url().add(galleryImagesVO);
								}
								if (dataVO.getThumburl().equals("")) {
                                    dataVO.setThumburl(galleryImagesVO.getImage_url());
                                }
							}
						}
					}
				} else if (dataVO.getType().equalsIgnoreCase("ig")) {

					dataVO.setOptionalName(context.getResources().getString(R.string.image_gallery));
					if (contentObj.has("image_url")) {
						JSONArray jArray = contentObj.getJSONArray("image_url");
						if (jArray != null) {
							ImageLoader irl = new ImageLoader(context);
							for (int i = 0; i < jArray.length(); i++) {
								JSONObject innJobj = (JSONObject) jArray.get(i);
								GalleryImagesVO gvObj = new GalleryImagesVO();
								gvObj.setImage_disp_index(innJobj.optString("image_display_index"));
								gvObj.setImage_caption(innJobj.optString("image_caption"));
								gvObj.setImage_url(innJobj.optString("image_url"));
								gvObj.setImage_id(innJobj.optString("image_id"));
								gvObj.setImage_thumb_url(innJobj.optString("image_thumb_url"));
								gvObj.setIndex(i);
								if (i == 0) {
                                    dataVO.setThumburl(gvObj.getImage_url());
                                }
								gvObj.setId(dataVO.getCid() + "." + i);
								dataVO.getImage_url().add(gvObj);
								if (!doNot_Download_Image_Flag) {
									Utils.downloadGalleryImage(context, gvObj, dataVO, 292, irl);
								}
							}
						} else {
							dataVO.setOptionalSubName(context.getResources().getString(R.string.image_gallery));
						}
					} else {
						dataVO.setOptionalSubName(context.getResources().getString(R.string.image_gallery));
					}

					// The first image whose URL is neither empty nor "NA" becomes the thumbnail,
					// replacing the first-image choice above. Any failure stops the search and
					// keeps the current value.
					for (int i = 0; i < dataVO.getImage_url().size(); i++) {
						try {
							if (!dataVO.getImage_url().get(i).getImage_url().equals("") && !dataVO.getImage_url().get(i).getImage_url().equalsIgnoreCase("NA") && dataVO.getImage_url().get(i).getImage_url() != null) {
								dataVO.setThumburl(dataVO.getImage_url().get(i).getImage_url());
								break;
							}
						} catch (Exception e) {
							break;
						}
					}

					// Unlike the other types, this display call runs regardless of
					// doNot_Download_Image_Flag.
					ImageLoader imageLoader = new ImageLoader(context);
					ImageThumbLayout imageThumbLayout = new ImageThumbLayout(context);
					imageThumbLayout.setCaption("");
					imageLoader.display(imageThumbLayout, CID, dataVO.getThumburl(), 0, 0, 0, 291, false, 0, true);

				} else if (dataVO.getType().equalsIgnoreCase("e")) {

					dataVO.setOptionalName(context.getResources().getString(R.string.event));
					dataVO.setSpeaker(contentObj.optString("from"));
					dataVO.setTime(contentObj.optString("time"));

				}

				// This is a separate if, but since types are exclusive it never overlaps the chain
				// above.
				if (dataVO.getType().equalsIgnoreCase("p")) {

					// slide_data is preferred over _slideList, and each field prefers its
					// snake_case key.
					if (contentObj.has("slide_data") || contentObj.has("_slideList")) {

						JSONArray jArray = null;

						if (contentObj.has("slide_data")) {
							jArray = contentObj.getJSONArray("slide_data");
						} else if (contentObj.has("_slideList")) {
							jArray = contentObj.getJSONArray("_slideList");
						}

						JSONObject Jobj;
						if (jArray != null) {
							ImageLoader irl = new ImageLoader(context);

							for (int i = 0; i < jArray.length(); i++) {
								SlidesVO slidObj = new SlidesVO();
								Jobj = (JSONObject) jArray.get(i);

								if (Jobj.has("slide_title")) {
									slidObj.setSlideTitle(Jobj.optString("slide_title"));
								} else if (Jobj.has("slideTitle")) {
                                    slidObj.setSlideTitle(Jobj.optString("slideTitle"));
                                }

								if (Jobj.has("slide_image_url")) {
									slidObj.setSlideImageUrl(Jobj.optString("slide_image_url"));
								} else if (Jobj.has("slideImageUrl")) {
                                    slidObj.setSlideImageUrl(Jobj.optString("slideImageUrl"));
                                }
								if (Jobj.has("slide_text")) {
									// "" and "NA" leave the text unset for slide_text, but
									// camel-case slideText is taken as is.
									if (!Jobj.optString("slide_text").equals("") && !Jobj.optString("slide_text").equalsIgnoreCase("NA")) {
										slidObj.setSlideText(Jobj.optString("slide_text"));
									}
								} else if (Jobj.has("slideText")) {
                                    slidObj.setSlideText(Jobj.optString("slideText"));
                                }

								if (Jobj.has("slide_html")) {
									if (!Jobj.optString("slide_html").equals("") && !Jobj.optString("slide_html").equalsIgnoreCase("NA")) {
										slidObj.setSlide_html(Jobj.optString("slide_html"));
									}
								}

								slidObj.setId(dataVO.getCid() + "_" + i);

								dataVO.get_slideList().add(slidObj);


								if (!doNot_Download_Image_Flag) {
									Utils.downloadSlideImage(context, slidObj, dataVO, 292, irl);
								}

							}
						}
					}

					if (contentObj.has("quiz")) {
						JSONObject quizObject = contentObj.optJSONObject("quiz");
						if (quizObject != null) {
							String quizId = quizObject.optString("cid");
							if (quizId != null && quizId.length() > 0) {
								// The nested quiz is parsed recursively with its own cid, never
								// downloads images, and shares bList, isFirstDataSet and url. So
								// on a first data set it is also placed in bList, and otherwise it
								// is saved like any other item. Its own failures are caught inside
								// the call.
								dataVO.setQuizVO(parseContent(bList, quizObject, quizId, isFirstDataSet, true, false, call_from, url));
							}
						}
					}

				}

				if (contentObj.has("content_downloaddate")) {
					dataVO.setContent_downloaddate(contentObj.optString("content_downloaddate"));
				}
				if (contentObj.has("is_direct_link")) {
					// "0"/"false" and "1"/"true" set the flag, and anything else leaves it
					// unchanged.
					if (contentObj.optString("is_direct_link").equals("0") || contentObj.optString("is_direct_link").equals("false")) {
                        dataVO.setIs_direct_link(false);
                    } else if (contentObj.optString("is_direct_link").equals("1") || contentObj.optString("is_direct_link").equals("true")) {
                        dataVO.setIs_direct_link(true);
                    }
				}
				if (contentObj.has("can_email")) {
					// can_email is only ever switched on here, never off.
					if (contentObj.optString("can_email").equals("1") || contentObj.optString("can_email").equals("true")) {
                        dataVO.setCan_email(true);
                    }
				}

				if (contentObj.has("next_cid")) {
					dataVO.setUpNextCid(contentObj.optString("next_cid"));
				}

			}
			
			// On a first data set the item is only collected into bList with cached flags.
			// Otherwise it is persisted or migrated.
			if (isFirstDataSet)
            {
                if (url.equals("ContentInbox.aspx")) {
                    // Inbox items are appended without a duplicate check, and NEW_LINK
                    // notifications are left out.
                    if (!isNotification_Type) {
                        bList.add(dataVO);
                    }
                } else {
                    boolean isValueChecked = Utils.isCidInList(bList, dataVO.getCid());
					if (isValueChecked) {
						// LinkedList.remove matches by DataVO.equals, so the older same-cid entry
						// is dropped only if equals treats such items as equal.
						bList.remove(dataVO);
						bList.add(dataVO);
					} else {
						bList.add(dataVO);
					}
				}
				// Cached bookmark and favourite flags replace the server values. The object is
				// already in bList, so the list sees the change.
				DataVO tempDataVO1 = LocalDataStore.getInstance().getInboxCache(dataVO.getCid());
				boolean isBookMarked = tempDataVO1.isBookMarked();
				boolean isFav = tempDataVO1.isFav();
				dataVO.setBookMarked(isBookMarked);
				dataVO.setFav(isFav);
			} else {
				if (url.equals("Migration_Action_Received")) {
					Utils.migrateContent(dataVO);
				} else {
					// Push-notification content is shown without being saved.
					if (!url.equals("Push_Notification_Content_Showing")) {
						LocalDataStore.getInstance().saveData(dataVO);
					}
					if (url.equals("my_download_called")) {

						if (dataVO.getType().equalsIgnoreCase("v")) {
							String downloadUrl = dataVO.getMed_url();
							LocalDataStore.getInstance().updateColumn(CID, "-1", "false", downloadUrl, Utils.formatDownloadDate(dataVO.getContent_downloaddate()));
						} else if (dataVO.getType().equalsIgnoreCase("audio")) {
							String downloadUrl = dataVO.getAudioUrl();
							LocalDataStore.getInstance().updateColumn(CID, "-1", "false", downloadUrl, Utils.formatDownloadDate(dataVO.getContent_downloaddate()));
						}
						// This update runs for every type and comes after the video or audio one,
						// so its values are the last written. PDFs are not added to the saved
						// downloads.
						if (dataVO != null) {
							String downloadUrl = dataVO.getContentUrl();
							LocalDataStore.getInstance().updateColumn(CID, "100", "false", downloadUrl, Utils.formatDownloadDate(dataVO.getContent_downloaddate()));
						}

						if (dataVO != null) {
							if (!dataVO.getType().equalsIgnoreCase("pdf")) {
								LocalDataStore.getInstance().insertSaveToDownloads(dataVO.getCid(), dataVO, 0L, 1L);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Utils.reportError(9087, "Error in enterShortDATAInContentVO (JsonServices)  VideoScreenActivity_New :" + e.toString(), AppState.getInstance().getDeviceId(context), context, e);
		}
		return dataVO;

	}

}
