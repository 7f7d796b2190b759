package net.taltaria.lottery.modules.bbs.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.taltaria.lottery.modules.loginregister.model.User;

/**
 * A thread or a post of the forum (Gson and fastjson): ids, category, subject and text, author,
 * time (dateline, epoch seconds), views, replies, the coins (魔币) given to it (sum_score) and
 * whether the reader gave some (sent_mobi), the users @-mentioned and the addresses of its images.
 * index is its row in the list it is shown in, type marks announcements and pinned threads.
 */
public class BBSThread implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum TypeEnum {
		announcements, top_threads
	}

	private String tid;
	private String pid;
	private String fid;
	private String typeid;
	private String subject;
	private String message;
	private String author;
	private String authorid;
	private String avatar;
	private String dateline;
	private String views;
	private String replies;
	private String sum_score;
	private boolean sent_mobi;
	private List<User> at_users = new ArrayList<User>();
	private String[] imagesAttachments = new String[0];
	private int index;
	private TypeEnum type;

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getAuthorid() {
		return authorid;
	}

	public void setAuthorid(String authorid) {
		this.authorid = authorid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getViews() {
		return views;
	}

	public void setViews(String views) {
		this.views = views;
	}

	public String getReplies() {
		return replies;
	}

	public void setReplies(String replies) {
		this.replies = replies;
	}

	public String getSum_score() {
		return sum_score;
	}

	public void setSum_score(String sum_score) {
		this.sum_score = sum_score;
	}

	public boolean isSent_mobi() {
		return sent_mobi;
	}

	public void setSent_mobi(boolean sent_mobi) {
		this.sent_mobi = sent_mobi;
	}

	public List<User> getAt_users() {
		return at_users;
	}

	public void setAt_users(List<User> at_users) {
		this.at_users = at_users;
	}

	public String[] getImagesAttachments() {
		return imagesAttachments;
	}

	public void setImagesAttachments(String[] imagesAttachments) {
		this.imagesAttachments = imagesAttachments;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public TypeEnum getType() {
		return type;
	}

	public void setType(TypeEnum type) {
		this.type = type;
	}

}
