/*
 * Acts as a process-wide event bus keyed by string ids. Observers register under an id with a
 * priority, and sending that id wraps the id and an optional Bundle in an EventInfo and hands it
 * to the id's observers on the main thread. Each id gets one Observable, created lazily in a
 * concurrent map and never removed; unregistering only takes the observer out of it. A send to an
 * id with no Observable or no observers is dropped on the sending thread, so an event sent before
 * anyone registers is lost rather than queued.
 */
package com.soldaren.common.eventbus;

import android.os.Bundle;

import com.soldaren.common.AppExecutors;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 实现全局事件的观察者模式
 * 例如，注册事件通知：
 * EventManager.getInstance().registerEvent(EventManager.EVENT_USER_RELOGIN, observer);
 * 取消事件通知：
 * EventManager.getInstance().unregisterEvent(EventManager.EVENT_USER_RELOGIN, observer);
 * <p>
 * 发送事件：
 * EventManager.getInstance().sendEvent(EventManager.EVENT_USER_RELOGIN);
 */
public class EventManager {
	/**
	 * Priority passed on by the two-argument registerEvent; callers that need a different ordering
	 * use the three-argument overload.
	 */
	public final static int DEFAULT_PRIORITY = 5;
	// 采用单例模式，此处为 instance 变量
	private static volatile EventManager instance = null;
	// 观察者管理
	private Map<String, Observable> observables = new ConcurrentHashMap<>();
	// 事件常量，注意不要重复，否则可能冲突。
	public final static String EVENT_USER_STATUS_CHANGED = "event_user_status_changed";
	/**
	 * Only the string value identifies an event: two constants with the same text would share one
	 * Observable, so each observer of either would get both events.
	 */
	public final static String EVENT_USER_MESSAGE_CHANGED = "event_user_message_changed";
	public final static String EVENT_SHARE_SUCCESS = "event_share_success";
	public final static String EVENT_PAY_RESPONSE_CALL = "event_pay_response_call";
	public final static String EVENT_BIND_PHONE_SUCCESS = "event_bind_phone_success";
	public final static String EVENT_LOGIN_SUCCESS = "event_login_success";
	public final static String EVENT_LOCAL_VIDEO_CHANGED = "event_local_video_changed";
	public final static String EVENT_CLEAR_EDIT_TEXT_FOCUS = "event_clear_edit_text_focus";
	public final static String EVENT_VIDEO_ADDPRAISENUM = "event_video_addpraisenum"; //视频点赞人数+1
	public final static String EVENT_VIDEO_ADDDISSNUM = "event_video_adddissnum"; //视频踩人数+1
	public final static String EVENT_UPDATE_USER_LEVEL_INFO = "event_update_user_level_info"; //用户等级信息更新
	public final static String EVENT_FORCE_UPDATE_USER_LEVEL_INFO = "event_force_update_user_level_info"; //强制更新用户等级信息
	public final static String EVENT_USER_COIN_COUNT_CHANGE = "event_user_coin_count_change"; //钻石数量发生变化
	public final static String EVENT_USER_SIGN_IN = "event_user_sign_in"; //用户签到
	public final static String EVENT_USER_LEVEL_UP = "event_user_level_up"; //用户等级提升
	public final static String EVENT_COIN_GOODS_BUY_SUCCESS = "event_coin_goods_buy_success"; //用户使用钻石购买商品成功
	public final static String EVENT_UPDATE_USER_MEDAL_INFO = "event_update_user_medal_info"; //用户勋章信息更新
	public final static String EVENT_COLLECT_LIST_CHANGE = "event_collect_list_change"; //收藏列表变化
	//pic
	public final static String EVENT_PIC_ADDPRAISENUM = "event_pic_addpraisenum"; //图片点赞人数+1
	public final static String EVENT_PIC_ADDDISSNUM = "event_pic_adddissnum"; //图片踩人数+1

	//comment
	public final static String EVENT_COMMENT_ADDPRAISENUM = "event_comment_addpraisenum"; //评论点赞人数+1
	public final static String EVENT_COMMENT_ADDDISSNUM = "event_comment_adddissnum"; //评论踩人数+1

	//album
	public final static String EVENT_ALBUM_ADDPRAISENUM = "event_album_addpraisenum"; //专题点赞人数+1
	public final static String EVENT_ALBUM_ADDDISSNUM = "event_album_adddissnum"; //专题踩人数+1
	//新说
	public final static String EVENT_AETEMP_ADDPRAISENUM = "event_aetemp_addpraisenum"; //新说点赞人数+1
	public final static String EVENT_AETEMP_ADDDISSNUM = "event_aetemp_adddissnum"; //新说踩人数+1

	//帖子
	public final static String EVENT_POST_ADDPRAISENUM = "event_post_addpraisenum"; //帖子点赞人数+1
	public final static String EVENT_POST_ADDDISSNUM = "event_post_adddissnum"; //帖子踩人数+1

	public final static String EVENT_AVATAR_PENDANT_CHANGE = "event_avatar_pendant_change"; //头像挂件发生变化

	public final static String EVENT_TOPIC_COLL_NEW_UPDATE = "event_topic_coll_new_update"; //收藏的专辑有更新

	public final static String EVENT_COMMENT_SUCCESS = "event_comment_add"; //评论添加

	public final static String EVENT_USER_FOLLOW_STATE_CHANGE = "event_user_follow_state_change"; //用户关注状态发生变化

	public final static String EVENT_USER_ATTENTION_ADD = "event_user_attention_add"; //点击关注，成功
	public final static String EVENT_USER_ATTENTION_DELETE = "event_user_attention_delete"; //点击取消关注，成功

	public final static String EVENT_USER_RELOGIN = "event_user_relogin"; //用户需要重新登录

	public final static String EVENT_AUTOCHANGELIVEWALLPAPERLIST_ADDDATA = "event_autochangelivewallpaperlist_adddata"; //自动切换的动态壁纸插入数据
	public final static String EVENT_AUTOCHANGELIVEWALLPAPERLIST_REMOVEDATA = "event_autochangelivewallpaperlist_removedata"; //自动切换的动态壁纸删除数据
	public final static String EVENT_AUTOCHANGELIVEWALLPAPER_MODE_CHANGED = "event_autochangelivewallpaper_mode_changed"; //自动切换的动态壁纸变换模式

	public final static String EVENT_AUTOCHANGELIVEWALLPAPER_VOICE_CHANGED = "event_autochangelivewallpaper_voice_changed"; //自动切换的动态壁纸音量变化
	public final static String EVENT_AUTOCHANGELIVEWALLPAPER_VIDEO_RATION = "event_autochangelivewallpaper_video_ration"; //自动切换的动态壁纸变换比例

	public final static String EVENT_AUTOCHANGELIVEWALLPAPER_LOCK_SCREEN_ENABLE_CHANGED = "event_autochangelivewallpaper_lock_screen_enable_changed";
																				    //自动切换的动态壁纸设置锁屏变化
	public final static String EVENT_AUTOCHANGE_IMAGE_LIST_ADDDATA = "event_autochange_image_list_adddata"; //自动切换的图片插入数据
	public final static String EVENT_AUTOCHANGE_IMAGE_LIST_REMOVEDATA = "event_autochange_image_list_removedata"; //自动切换的图片删除数据

	public final static String EVENT_UPDATE_RES_DETAIL = "event_update_res_detail"; //刷新详情页接口的信息
	public final static String EVENT_GOODS_LIST_NEW_CLICK = "event_goods_list_new_click"; //新版列表的点击事件

	// 构造函数
	private EventManager() {

	}

	// 单例模式，获取实例
	public static EventManager getInstance() {
		// Double-checked locking: the outer check skips the lock once the instance exists, and the
		// inner check stops two threads that both saw null from creating two managers; volatile
		// makes the constructed object visible to other threads.
		if (instance == null) {
			synchronized (EventManager.class) {
				if (instance == null) {
					instance = new EventManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Same as the three-argument overload with DEFAULT_PRIORITY, including the silent return on a
	 * null or empty id or a null observer.
	 */
	public void registerEvent(String eventId, final Observer o) {
		this.registerEvent(eventId, DEFAULT_PRIORITY, o);
	}

	/**
	 * Observers still receive an EventInfo, but its data is null, so handlers must not assume a
	 * Bundle.
	 */
	public void sendEvent(String eventId) {
		sendEvent(eventId, null);
	}

	/**
	 * 取消事件通知
	 */
	public void unregisterEvent(String eventId, final Observer o) {
		// Bad arguments are ignored rather than thrown, matching registerEvent, so an unmatched
		// unregister call is harmless.
		if (eventId == null || eventId.isEmpty() || o == null)  {
			return;
		}
		// The Observable stays in the map after its last observer leaves, so a later registration
		// for the same id reuses it.
		if (observables.containsKey(eventId)) {
			Observable observable = observables.get(eventId);
			if (observable != null) {
				observable.deleteObserver(o);
			}
		}
	}

	/**
	 * 注册事件通知
	 * @param eventId 全局事件的 id
	 * @param priority 观察者的优先级
	 */
	public void registerEvent(String eventId, int priority, final Observer o) {
		if (eventId == null || eventId.isEmpty() || o == null) {
			return;
		}

		Observable observable;
		// The first registration for an id creates its Observable; later ones add to the existing
		// one.
		if (!observables.containsKey(eventId)) {
			observable = new Observable();
			observables.put(eventId, observable);
		} else {
			observable = observables.get(eventId);
		}
		if (observable != null)
			observable.addObserver(o, priority);
	}

	/**
	 * 向消息总线发送一个 EventInfo
	 * @param eventId 全局事件的 id
	 * @param data 事件附带的数据
	 */
	public void sendEvent(String eventId, Bundle data) {
		// An empty or null id never reaches the map, so it cannot match any registration.
		if (eventId == null || eventId.isEmpty() ) {
			return;
		}
		if (!observables.containsKey(eventId)) {
			return;
		}
		final Observable observable = observables.get(eventId);
		// Returning here avoids posting a task to the main thread when nothing listens; the count
		// is read now, on the sending thread.
		if (observable == null || observable.countObservers() == 0) {
			return;
		}

		// 确保订阅者的方法在主线程执行
		AppExecutors.getInstance().mainThread().execute(() -> {
			observable.notifyObservers(new EventInfo(eventId, data));
		});
	}

}
