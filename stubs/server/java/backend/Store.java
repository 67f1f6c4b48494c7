/*
 * Backend replacement (the app's own server cannot be had): the in-memory store and what each
 * request does to it. Fresh at each start, seeded from stubs/server/seed.txt.
 */
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class Store {

	public static final String IMAGE_BASE = "http://img.shop-app.example/";

	static class User {
		String id, phone, password, nickname, impress, img, openid = "", openType = "", registrationId = "";
		final Set<String> follows = new LinkedHashSet<>();
	}

	static class Folder {
		String id, userId, type, name, remark, img;
		final List<String> articleIds = new ArrayList<>();
	}

	static class Article {
		String id, userId, starId, categoryId, time;
		final List<Map<String, Object>> blocks = new ArrayList<>();
		final Set<String> growers = new LinkedHashSet<>();
		int comments;
	}

	static class Message {
		String id, toUserId, fromUserId, articleId, commentId, title, content, time;
	}

	final Map<String, String> stars = new LinkedHashMap<>();
	final Map<String, String[]> categories = new LinkedHashMap<>();
	final List<String[]> activities = new ArrayList<>();
	final List<String[]> covers = new ArrayList<>();
	final Map<String, User> users = new LinkedHashMap<>();
	final Map<String, Folder> folders = new LinkedHashMap<>();
	final Map<String, Article> articles = new LinkedHashMap<>();
	final List<Message> commentMessages = new ArrayList<>();
	final List<Message> notices = new ArrayList<>();
	final List<Map<String, Object>> feedback = new ArrayList<>();
	final Map<String, String> smsCodes = new HashMap<>();
	final Map<String, byte[]> images = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private int nextId = 100;
	private long clock = System.currentTimeMillis() - 86_400_000L;
	private boolean seeded;

	Store(InputStream seed) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(seed, StandardCharsets.UTF_8));
		for (String line; (line = reader.readLine()) != null;) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|");
			switch (f[0]) {
			case "star": stars.put(f[1], f[2]); break;
			case "category": categories.put(f[1], new String[] { f[1], f[2], f[3] }); break;
			case "activity": activities.add(new String[] { f[1], f[2], f[3], f[4], f[5] }); break;
			case "cover":
				for (int i = 1; i <= Integer.parseInt(f[2]); i++) {
					covers.add(new String[] { f[1], "cover" + f[1] + "-" + i });
				}
				break;
			case "user":
				User user = new User();
				user.id = f[1]; user.phone = f[2]; user.password = f[3]; user.nickname = f[4]; user.impress = f[5];
				user.img = IMAGE_BASE + "seed/user" + f[1] + ".png";
				users.put(user.id, user);
				break;
			case "follow": users.get(f[1]).follows.add(f[2]); break;
			case "folder": addFolder(f[1], f[2], f[3], "", ""); break;
			case "article":
				List<String> imgs = new ArrayList<>();
				for (int i = 1; i <= Integer.parseInt(f[4]); i++) {
					imgs.add(IMAGE_BASE + "seed/article" + (articles.size() + 1) + "-" + i + ".png");
				}
				Map<String, Object> block = new HashMap<>();
				block.put("content", f[5]);
				block.put("sort", "1");
				block.put("imgs", imgs);
				addArticle(f[1], f[2], f[3], List.of(block));
				break;
			case "grow": grow(f[1], new ArrayList<>(articles.keySet()).get(Integer.parseInt(f[2]) - 1), firstFolder(f[1], "2").id); break;
			default: throw new IOException("unknown seed line: " + line);
			}
		}
		seeded = true;
	}

	String newId() {
		return String.valueOf(nextId++);
	}

	String now() {
		clock = Math.max(clock + 60_000L, seeded ? System.currentTimeMillis() : 0);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(clock));
	}

	// ---- users ----

	User userByPhone(String phone) {
		return find(users.values(), u -> u.phone.equals(phone));
	}

	User userByNickname(String nickname) {
		return find(users.values(), u -> u.nickname.equals(nickname));
	}

	User newUser(String phone, String password, String nickname, String impress, String img) {
		User user = new User();
		user.id = newId();
		user.phone = phone; user.password = password; user.nickname = nickname; user.impress = impress;
		user.img = img == null || img.isEmpty() ? IMAGE_BASE + "seed/user0.png" : img;
		users.put(user.id, user);
		return user;
	}

	/** A random six-digit code for the phone, printed on the console: the SMS gateway's stand-in. */
	String sendCode(String phone) {
		String code = String.format("%06d", random.nextInt(1_000_000));
		smsCodes.put(phone, code);
		System.out.println("[SMS] " + phone + " code " + code);
		System.out.flush();
		return code;
	}

	boolean checkCode(String phone, String code) {
		return code != null && !code.isEmpty() && code.equals(smsCodes.get(phone));
	}

	void follow(String userId, String followedId) {
		users.get(userId).follows.add(followedId);
		notice(followedId, userId, "", "新粉丝", users.get(userId).nickname + " 关注了你");
	}

	/** 0 not followed, 2 followed, 3 following each other, 4 the viewer's own. */
	String followStatus(String viewerId, String authorId) {
		User viewer = users.get(viewerId);
		if (viewer == null) {
			return "0";
		}
		if (viewerId.equals(authorId)) {
			return "4";
		}
		if (!viewer.follows.contains(authorId)) {
			return "0";
		}
		return users.get(authorId).follows.contains(viewerId) ? "3" : "2";
	}

	// ---- folders ----

	Folder addFolder(String userId, String type, String name, String remark, String img) {
		Folder folder = new Folder();
		folder.id = newId();
		folder.userId = userId; folder.type = type; folder.name = name; folder.remark = remark;
		folder.img = img == null || img.isEmpty() ? IMAGE_BASE + "seed/cover" + type + "-1.png" : img;
		folders.put(folder.id, folder);
		return folder;
	}

	List<Folder> foldersOf(String userId, String type) {
		return filter(folders.values(), f -> f.userId.equals(userId) && f.type.equals(type));
	}

	/** The user's first folder of the type, made when there is none. */
	Folder firstFolder(String userId, String type) {
		List<Folder> own = foldersOf(userId, type);
		return own.isEmpty() ? addFolder(userId, type, type.equals("1") ? "我的种草" : "我的长草", "", "") : own.get(0);
	}

	// ---- articles ----

	Article addArticle(String userId, String starId, String categoryId, List<Map<String, Object>> blocks) {
		Article article = new Article();
		article.id = newId();
		article.userId = userId; article.starId = starId; article.categoryId = categoryId;
		article.time = now();
		article.blocks.addAll(blocks);
		articles.put(article.id, article);
		firstFolder(userId, "1").articleIds.add(article.id);
		return article;
	}

	/** Grows grass: the article goes into the folder, the author gets a notice. */
	boolean grow(String userId, String articleId, String folderId) {
		Article article = articles.get(articleId);
		if (!article.growers.add(userId)) {
			return false;
		}
		folders.get(folderId).articleIds.add(articleId);
		notice(article.userId, userId, articleId, "长草通知", users.get(userId).nickname + " 对你的文章长草了");
		return true;
	}

	@SuppressWarnings("unchecked")
	List<String> images(Article article) {
		List<String> all = new ArrayList<>();
		for (Map<String, Object> block : article.blocks) {
			all.addAll((List<String>) block.get("imgs"));
		}
		return all;
	}

	String firstImage(Article article) {
		List<String> all = images(article);
		return all.isEmpty() ? "" : all.get(0);
	}

	String description(Article article) {
		return String.valueOf(article.blocks.get(0).get("content"));
	}

	String folderOf(Article article) {
		for (Folder folder : folders.values()) {
			if (folder.userId.equals(article.userId) && folder.articleIds.contains(article.id)) {
				return folder.id;
			}
		}
		return "";
	}

	/** An article as the lists read it, seen by the viewer. */
	Map<String, Object> articleItem(Article article, String viewerId) {
		User author = users.get(article.userId);
		String folderId = folderOf(article);
		Map<String, Object> item = new LinkedHashMap<>();
		item.put("articleId", article.id);
		item.put("userId", author.id);
		item.put("userNickename", author.nickname);
		item.put("userImg", author.img);
		item.put("starId", article.starId);
		item.put("starName", stars.get(article.starId));
		item.put("starCategoryId", article.categoryId);
		item.put("starCategoryName", categories.containsKey(article.categoryId) ? categories.get(article.categoryId)[2] : "");
		item.put("dateTime", article.time);
		item.put("articleTitle", description(article));
		item.put("articleDescript", description(article));
		// A list row lays out one to three pictures: the first three; the article page shows them all.
		item.put("articleImg", images(article).stream().limit(3).toList());
		item.put("articleOriginal", "1");
		item.put("followSstatus", followStatus(viewerId, author.id));
		item.put("likeNum", String.valueOf(article.growers.size()));
		item.put("isLike", article.growers.contains(viewerId) ? "1" : "0");
		item.put("commentNum", String.valueOf(article.comments));
		item.put("transpondNum", "0");
		item.put("detailListId", folderId);
		item.put("detailListName", folderId.isEmpty() ? "" : folders.get(folderId).name);
		return item;
	}

	List<Article> newestFirst(Predicate<Article> which) {
		List<Article> list = filter(articles.values(), which);
		list.sort(Comparator.comparing((Article a) -> a.time).thenComparing(a -> Integer.parseInt(a.id)).reversed());
		return list;
	}

	/** data: {total, list} of one page. */
	Map<String, Object> page(List<Article> list, String viewerId, String pageNum, String pageSize) {
		List<Object> items = new ArrayList<>();
		for (Article article : slice(list, pageNum, pageSize)) {
			items.add(articleItem(article, viewerId));
		}
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("total", String.valueOf(list.size()));
		data.put("list", items);
		return data;
	}

	int likesReceived(String userId) {
		int likes = 0;
		for (Article article : articles.values()) {
			likes += article.userId.equals(userId) ? article.growers.size() : 0;
		}
		return likes;
	}

	// ---- messages ----

	void notice(String toUserId, String fromUserId, String articleId, String title, String content) {
		Message notice = new Message();
		notice.id = newId();
		notice.toUserId = toUserId; notice.fromUserId = fromUserId; notice.articleId = articleId;
		notice.title = title; notice.content = content; notice.time = now();
		notices.add(0, notice);
	}

	/** A comment on the article (targetId empty) or a reply, with a comment message for each user it goes to. */
	void comment(String userId, String articleId, String targetId, List<String> toUserIds, String content) {
		Article article = articles.get(articleId);
		article.comments++;
		String commentId = newId();
		List<String> receivers = new ArrayList<>(toUserIds);
		if (targetId == null || targetId.isEmpty()) {
			receivers.add(article.userId);
		}
		for (String to : new LinkedHashSet<>(receivers)) {
			if (users.containsKey(to) && !to.equals(userId)) {
				Message message = new Message();
				message.id = newId();
				message.toUserId = to; message.fromUserId = userId; message.articleId = articleId;
				message.commentId = commentId; message.content = content; message.time = now();
				commentMessages.add(0, message);
			}
		}
	}

	/** One page of the list: pageNum counts from 1, pageSize is 8 when not given. */
	static <T> List<T> slice(List<T> list, String pageNum, String pageSize) {
		int size = parse(pageSize, 8), from = (parse(pageNum, 1) - 1) * size;
		return list.subList(Math.min(list.size(), Math.max(0, from)), Math.min(list.size(), Math.max(0, from + size)));
	}

	static int parse(String number, int otherwise) {
		try {
			return Integer.parseInt(number);
		} catch (NumberFormatException | NullPointerException e) {
			return otherwise;
		}
	}

	static <T> List<T> filter(Iterable<T> all, Predicate<T> which) {
		List<T> list = new ArrayList<>();
		for (T t : all) {
			if (which.test(t)) {
				list.add(t);
			}
		}
		return list;
	}

	static <T> T find(Iterable<T> all, Predicate<T> which) {
		List<T> list = filter(all, which);
		return list.isEmpty() ? null : list.get(0);
	}
}
