/*
 * Part of the backend replacement (a stand-in for the app's server, not the real one).
 */
package com.zenralix.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * System messages of members and seller accounts (the owner is the record whose apiKey is sent):
 * getMessageList (404, newest first, PAGE_SIZE a page), viewMessage (405, marks read; count = the
 * owner's unread messages), deleteMessage (406), clearMessage (407). Other areas send a message with
 * state.area(MessageArea.Messages.class).add(record, title, content); a standalone run adds one with
 * adminAddMessage (mobileNum, memberCategory "0" member / "1" seller, title, content).
 */
public class MessageArea implements Area {

	public static final int PAGE_SIZE = 10;

	/** One message (MessageBean's names, plus its owner and whether it was read). */
	public static class Message {
		public long id;
		public String title;
		public String content;
		public String createDate;
		Map<String, Object> owner;
		boolean read;
	}

	/** Every message held, oldest first. */
	public static class Messages {
		final List<Message> all = new ArrayList<>();

		/** Sends a message to a member or seller record, dated now. */
		public synchronized Message add(State state, Map<String, Object> owner, String title, String content) {
			Message message = new Message();
			message.id = state.nextId();
			message.title = title;
			message.content = content;
			message.createDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			message.owner = owner;
			all.add(message);
			return message;
		}

		/** The owner's messages, newest first. */
		public synchronized List<Message> of(Map<String, Object> owner) {
			List<Message> list = new ArrayList<>();
			for (Message message : all) {
				if (message.owner == owner) {
					list.add(0, message);
				}
			}
			return list;
		}

		/** How many of the owner's messages are unread. */
		public synchronized int unread(Map<String, Object> owner) {
			int count = 0;
			for (Message message : of(owner)) {
				count += message.read ? 0 : 1;
			}
			return count;
		}
	}

	@Override
	public void register(Backend backend) {
		backend.post("getMessageList", this::getMessageList);
		backend.post("viewMessage", this::viewMessage);
		backend.post("deleteMessage", this::deleteMessage);
		backend.post("clearMessage", this::clearMessage);
		backend.post("adminAddMessage", this::adminAddMessage);
	}

	/** The member or seller record whose apiKey this is, or null. */
	static Map<String, Object> owner(Backend.Request request) {
		Map<String, Object> owner = request.state.member(request.get("apiKey"));
		return owner != null ? owner : request.state.seller(request.get("apiKey"));
	}

	private static Messages messages(Backend.Request request) {
		return request.state.area(Messages.class);
	}

	/** MessageEntity: the page pageNumber (from 1) of the owner's messages. */
	Object getMessageList(Backend.Request request) {
		Map<String, Object> owner = owner(request);
		if (owner == null) {
			return Backend.reply(false, "请先登录");
		}
		int page = Integer.parseInt(request.get("pageNumber"));
		List<Message> list = messages(request).of(owner);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (int i = (page - 1) * PAGE_SIZE; i >= 0 && i < list.size() && i < page * PAGE_SIZE; i++) {
			Message message = list.get(i);
			Map<String, Object> row = new LinkedHashMap<>();
			row.put("id", message.id);
			row.put("title", message.title);
			row.put("content", message.content);
			row.put("createDate", message.createDate);
			rows.add(row);
		}
		if (rows.isEmpty()) {
			return Backend.reply(false, page == 1 ? "暂无系统消息" : "没有更多消息了");
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("messages", rows);
		return reply;
	}

	/** BeanEntity: marks messageId read; count = the owner's unread messages left. */
	Object viewMessage(Backend.Request request) {
		Map<String, Object> owner = owner(request);
		if (owner == null) {
			return Backend.reply(false, "请先登录");
		}
		Message message = find(request, owner, request.get("messageId"));
		if (message == null) {
			return Backend.reply(false, "消息不存在");
		}
		message.read = true;
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("count", messages(request).unread(owner));
		return reply;
	}

	Object deleteMessage(Backend.Request request) {
		Map<String, Object> owner = owner(request);
		if (owner == null) {
			return Backend.reply(false, "请先登录");
		}
		Message message = find(request, owner, request.get("id"));
		if (message == null) {
			return Backend.reply(false, "消息不存在");
		}
		messages(request).all.remove(message);
		return Backend.reply(true, "删除成功");
	}

	Object clearMessage(Backend.Request request) {
		Map<String, Object> owner = owner(request);
		if (owner == null) {
			return Backend.reply(false, "请先登录");
		}
		messages(request).all.removeAll(messages(request).of(owner));
		return Backend.reply(true, "清空成功");
	}

	Object adminAddMessage(Backend.Request request) {
		Map<String, Map<String, Object>> records = "1".equals(request.get("memberCategory")) ? request.state.sellers
				: request.state.members;
		Map<String, Object> owner = records.get(request.get("mobileNum"));
		if (owner == null) {
			return Backend.reply(false, "该账号不存在");
		}
		Message message = messages(request).add(request.state, owner, request.get("title"), request.get("content"));
		Map<String, Object> reply = Backend.reply(true, "消息已发送");
		reply.put("bean", String.valueOf(message.id));
		return reply;
	}

	private static Message find(Backend.Request request, Map<String, Object> owner, String id) {
		for (Message message : messages(request).of(owner)) {
			if (String.valueOf(message.id).equals(id)) {
				return message;
			}
		}
		return null;
	}
}
