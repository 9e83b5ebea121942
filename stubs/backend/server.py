#!/usr/bin/env python3
# Stand-in for the app's own backend server (not available), written from the app's calls alone.
# Answers every ".../app/<area>/<call>" the app's code makes (JSON, url-encoded or multipart
# bodies), keeps its data in memory, stores uploaded files under <data-dir>/uploads and serves
# them back under any path prefix (/socialista/<path>, /social/<path>, /<path>).
# Usage: python3 server.py <data-dir> [--http-port 80] [--https-port 443] [--bind ADDR]
#        [--google-key KEY] [--verbose]   (env: BACKEND_HTTP_PORT, BACKEND_HTTPS_PORT, GOOGLE_API_KEY)
import json, math, mimetypes, os, re, shutil, ssl, subprocess, sys, threading, time, uuid
from email.parser import BytesParser
from email.policy import HTTP
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit, unquote

PAGE = 10
HOSTS = ["backend.example", "api.example", "app-server.example", "app.example", "media.example",
         "social-app.example", "socialista-api.example", "socialista.example", "videoapp.example"]
TERMS = ("<h2>Terms and Conditions</h2><p>By creating an account you agree to post only photos and "
         "videos you own or may share, and to respect other members.</p><p>Posts that are reported "
         "as abusive may be removed. You can block any member and delete your own posts at any "
         "time.</p><p>Your name, picture, city and country are shown on your profile.</p>")


class Store:
    def __init__(self, folder, google_key):
        self.folder, self.google_key, self.lock, self.seq = folder, google_key, threading.RLock(), 0
        self.users, self.posts, self.comments = {}, {}, []
        self.follows, self.blocks, self.abuses, self.flags = set(), set(), set(), set()
        self.likes, self.favs, self.ratings = {}, {}, {}   # (user_id, post_id) -> time / rating

    def next_id(self):
        self.seq += 1
        return str(self.seq)

    def save_file(self, kind, f):
        filename, ctype, data = f
        ext = os.path.splitext(filename or "")[1].lower() or mimetypes.guess_extension(ctype or "") or ".bin"
        rel = "uploads/%s/%s%s" % (kind, uuid.uuid4().hex, ext)
        os.makedirs(os.path.join(self.folder, os.path.dirname(rel)), exist_ok=True)
        with open(os.path.join(self.folder, rel), "wb") as out:
            out.write(data)
        return rel

    def drop_file(self, rel):
        if rel and rel.startswith("uploads/"):
            try:
                os.remove(os.path.join(self.folder, rel))
            except OSError:
                pass


def ok(message="", data="", **extra):
    return dict(success="yes", message=message, data=data, **extra)


def no(message, **extra):
    return dict(success="no", message=message, data="", **extra)


def now():
    return time.strftime("%Y-%m-%d %H:%M:%S", time.gmtime())


def paged(items, p):
    try:
        page = max(1, int(float(p.get("page") or 1)))
    except ValueError:
        page = 1
    total = max(1, math.ceil(len(items) / PAGE))
    return items[(page - 1) * PAGE: page * PAGE], str(page), str(total)


def tag_names(text):
    return [t for t in re.split(r"[#,\s]+", text or "") if t]


class Api:
    def __init__(self, s):
        self.s = s

    # ---- views ----
    def user_view(self, u, me):
        return dict(id=u["id"], user_id=u["id"], full_name=u["full_name"], user_name=u["user_name"],
                    tag_line=u["tag_line"], email=u["email"], country=u["country"], city=u["city"],
                    profile_picture=u["profile_picture"], current_image=u["profile_picture"],
                    total_video=str(sum(1 for v in self.s.posts.values() if v["user_id"] == u["id"])),
                    follow_status="1" if (me, u["id"]) in self.s.follows else "0")

    def rating(self, pid):
        r = [v for (u, q), v in self.s.ratings.items() if q == pid]
        return ("%.1f" % (sum(r) / len(r))).rstrip("0").rstrip(".") if r else "0"

    def post_view(self, v, me):
        s, pid = self.s, v["id"]
        owner = s.users.get(v["user_id"], {})
        mine = s.ratings.get((me, pid))
        return dict(id=pid, title=v["title"], description=v["description"], video_thumb=v["video_thumb"],
                    video_file=v["video_file"], file_type=v["file_type"], time=v["time"], user_id=v["user_id"],
                    user_name=owner.get("user_name", ""), full_name=owner.get("full_name", ""),
                    profile_picture=owner.get("profile_picture", ""), create_date=v["create_date"],
                    latitude=v["latitude"], longitude=v["longitude"], url_title=v["url_title"],
                    tags=[dict(tag_name=t) for t in v["tags"]],
                    likecount=str(sum(1 for (u, q) in s.likes if q == pid)), unlikecount="0",
                    like_status="1" if (me, pid) in s.likes else "0",
                    favcount=str(sum(1 for (u, q) in s.favs if q == pid)),
                    favourite_status="1" if (me, pid) in s.favs else "0",
                    comment_count=str(sum(1 for c in s.comments if c["video_id"] == pid)),
                    rating=self.rating(pid), given_rating=("%.1f" % mine) if mine else "0",
                    is_flaged="1" if (me, pid) in s.flags else "0")

    def posts(self, pred, me):
        return [self.post_view(v, me) for v in sorted(self.s.posts.values(), key=lambda v: -int(v["id"])) if pred(v)]

    def listing(self, items, p):
        part, page, total = paged(items, p)
        return ok("", part, page=page, total_page=total)

    def find_post(self, key):
        key = key or ""
        return self.s.posts.get(key) or next((v for v in self.s.posts.values() if v["url_title"] == key), None)

    def by_name_or_email(self, name):
        return next((u for u in self.s.users.values() if name and name.lower() in (u["user_name"].lower(), u["email"].lower())), None)

    # ---- authentication ----
    def authentication_registration(self, p, f):
        for k in ("full_name", "user_name", "email", "password"):
            if not p.get(k):
                return no("Please enter %s" % k.replace("_", " "))
        for u in self.s.users.values():
            if u["user_name"].lower() == p["user_name"].lower():
                return no("This user name is already taken")
            if u["email"].lower() == p["email"].lower():
                return no("This email is already registered")
        uid = self.s.next_id()
        pic = self.s.save_file("profile", f["profile_picture"]) if "profile_picture" in f else ""
        self.s.users[uid] = dict(id=uid, full_name=p["full_name"], user_name=p["user_name"], email=p["email"],
                                 password=p["password"], country=p.get("country", ""), city=p.get("city", ""),
                                 tag_line=p.get("tag_line", ""), profile_picture=pic, fcm_token=p.get("fcm_token", ""))
        return ok("Registration successful", self.user_view(self.s.users[uid], uid))

    def authentication_login(self, p, f):
        u = self.by_name_or_email(p.get("user_name") or p.get("email"))
        if not u or u["password"] != p.get("password"):
            return no("Invalid user name or password")
        u["fcm_token"] = p.get("fcm_token", u["fcm_token"])
        return ok("Login successful", self.user_view(u, u["id"]))

    def authentication_logout(self, p, f):
        u = self.s.users.get(p.get("user_id", ""))
        if u:
            u["fcm_token"] = ""
        return ok("Logged out successfully")

    def authentication_forgotpassword(self, p, f):
        u = next((u for u in self.s.users.values() if u["email"].lower() == (p.get("email") or "").lower()), None)
        if not u:
            return no("No account is registered with this email")
        return ok("Password reset instructions have been sent to %s" % u["email"])

    def authentication_changepassword(self, p, f):
        u = self.s.users.get(p.get("user_id", ""))
        if not u:
            return no("User not found")
        if u["password"] != p.get("old_password"):
            return no("Old password is incorrect")
        if not p.get("new_password"):
            return no("Please enter a new password")
        u["password"] = p["new_password"]
        return ok("Password changed successfully")

    def authentication_user_info(self, p, f):
        me = p.get("logged_id", "")
        u = self.s.users.get(p.get("userid") or p.get("user_id", ""))
        if not u:
            return no("User not found")
        d = self.user_view(u, me)
        d.update(total_post=d["total_video"], total_followers=str(sum(1 for a, b in self.s.follows if b == u["id"])),
                 total_following=str(sum(1 for a, b in self.s.follows if a == u["id"])),
                 is_blocked="1" if (me, u["id"]) in self.s.blocks else "0")
        return ok("", d)

    def authentication_update_profile(self, p, f):
        u = self.s.users.get(p.get("user_id", ""))
        if not u:
            return no("User not found")
        for o in self.s.users.values():
            if o is not u and p.get("user_name") and o["user_name"].lower() == p["user_name"].lower():
                return no("This user name is already taken")
            if o is not u and p.get("email") and o["email"].lower() == p["email"].lower():
                return no("This email is already registered")
        for k in ("full_name", "user_name", "email", "country", "city", "tag_line"):
            if k in p and (p[k] or k in ("country", "city", "tag_line")):
                u[k] = p[k]
        if "profile_picture" in f:
            self.s.drop_file(u["profile_picture"])
            u["profile_picture"] = self.s.save_file("profile", f["profile_picture"])
        return ok("Profile updated successfully", self.user_view(u, u["id"]))

    def authentication_userlisting(self, p, f):
        me, q = p.get("user_id", ""), (p.get("search_text") or "").lower()
        users = [self.user_view(u, me) for u in self.s.users.values() if u["id"] != me and
                 (q in u["user_name"].lower() or q in u["full_name"].lower())]
        return self.listing(users, p)

    def page_terms(self, p, f):
        return ok("", dict(content=TERMS))

    # ---- users ----
    def users_getgooglekey(self, p, f):
        return ok("", self.s.google_key)

    def users_user_follow(self, p, f):
        me, other = p.get("user_id", ""), p.get("following_id", "")
        if me not in self.s.users or other not in self.s.users or me == other:
            return no("User not found" if me != other else "You cannot follow yourself")
        name = self.s.users[other]["full_name"]
        if (me, other) in self.s.follows:
            self.s.follows.discard((me, other))
            return ok("You have unfollowed %s" % name, dict(follow_status="0"))
        self.s.follows.add((me, other))
        return ok("You are now following %s" % name, dict(follow_status="1"))

    def users_following_list(self, p, f):
        uid, me, q = p.get("user_id", ""), p.get("logged_id", ""), (p.get("search") or "").lower()
        if uid not in self.s.users:
            return no("User not found")
        ids = [b for a, b in self.s.follows if a == uid] if p.get("type") == "1" else [a for a, b in self.s.follows if b == uid]
        users = [self.user_view(self.s.users[i], me) for i in sorted(ids, key=int)
                 if q in self.s.users[i]["user_name"].lower() or q in self.s.users[i]["full_name"].lower()]
        for u in users:  # this list answers pictures as full URLs, under the host and prefix it was called on
            if u["profile_picture"]:
                u["profile_picture"] = u["current_image"] = p["_base"] + u["profile_picture"]
        return ok("", users)

    def users_block_user(self, p, f):
        me, other = p.get("user_id", ""), p.get("block_id", "")
        if me not in self.s.users or other not in self.s.users or me == other:
            return no("User not found" if me != other else "You cannot block yourself")
        if (me, other) in self.s.blocks:
            self.s.blocks.discard((me, other))
            return ok("User unblocked", dict(is_blocked="0"))
        self.s.blocks.add((me, other))
        return ok("User blocked", dict(is_blocked="1"))

    # ---- posts ----
    def set_post_fields(self, v, p, f):
        for k in ("title", "description", "latitude", "longitude", "file_type", "time"):
            if k in p:
                v[k] = p[k]
        if "tags" in p or "tag" in p:
            v["tags"] = tag_names(p.get("tags", p.get("tag")))
        thumbs = [k for k in f if "thumb" in k.lower()]
        mains = [k for k in f if k not in thumbs]
        if mains:
            self.s.drop_file(v["video_file"])
            v["video_file"] = self.s.save_file("posts", f[mains[0]])
            if "file_type" not in p:
                v["file_type"] = "1" if (f[mains[0]][1] or "").startswith("video") or v["video_file"].endswith((".mp4", ".3gp", ".mkv", ".webm")) else "2"
        if thumbs:
            self.s.drop_file(v["video_thumb"])
            v["video_thumb"] = self.s.save_file("posts", f[thumbs[0]])
        elif v["file_type"] == "2":
            v["video_thumb"] = v["video_file"]
        v["url_title"] = (re.sub(r"[^a-z0-9]+", "-", v["title"].lower()).strip("-") + "-" + v["id"]).lstrip("-")

    def video_uploadvideo(self, p, f):
        if p.get("user_id", "") not in self.s.users:
            return no("User not found")
        if not f:
            return no("Please select a photo or video")
        v = dict(id=self.s.next_id(), user_id=p["user_id"], title="", description="", tags=[], latitude="", longitude="",
                 file_type="", time="0", video_file="", video_thumb="", create_date=now())
        self.set_post_fields(v, p, f)
        self.s.posts[v["id"]] = v
        return ok("Post uploaded successfully", self.post_view(v, v["user_id"]))

    def video_update_video(self, p, f):
        v = self.find_post(p.get("video_id"))
        if not v or v["user_id"] != p.get("user_id"):
            return no("Post not found" if not v else "You can only edit your own post")
        self.set_post_fields(v, p, f)
        return ok("Post updated successfully", self.post_view(v, v["user_id"]))

    def video_delete_video(self, p, f):
        v = self.find_post(p.get("video_id"))
        if not v or v["user_id"] != p.get("user_id"):
            return no("Post not found" if not v else "You can only delete your own post")
        pid = v["id"]
        del self.s.posts[pid]
        for d in (self.s.likes, self.s.favs, self.s.ratings):
            for k in [k for k in d if k[1] == pid]:
                del d[k]
        self.s.abuses = {k for k in self.s.abuses if k[1] != pid}
        self.s.flags = {k for k in self.s.flags if k[1] != pid}
        self.s.comments = [c for c in self.s.comments if c["video_id"] != pid]
        self.s.drop_file(v["video_file"])
        if v["video_thumb"] != v["video_file"]:
            self.s.drop_file(v["video_thumb"])
        return ok("Post deleted successfully")

    def video_getvideolisting(self, p, f):
        me, t, q = p.get("logged_id") or p.get("user_id", ""), p.get("type", "4"), (p.get("searchtext") or "").lower()
        if t == "3":
            return ok("", self.posts(lambda v: v["user_id"] == p.get("user_id"), me))
        if t == "5":
            try:
                lat, lng, dist = float(p["latitude"]), float(p["longitude"]), float(p.get("distance") or 0)
            except (KeyError, ValueError):
                return no("Location is required")
            return ok("", self.posts(lambda v: self.km(v, lat, lng) <= dist, me) or "", page="1", total_page="1")
        return self.listing(self.posts(lambda v: self.matches(v, q), me), p)

    @staticmethod
    def km(v, lat, lng):
        try:
            la, lo = math.radians(float(v["latitude"])), math.radians(float(v["longitude"]))
        except ValueError:
            return math.inf
        a = math.sin((la - math.radians(lat)) / 2) ** 2 + math.cos(la) * math.cos(math.radians(lat)) * math.sin((lo - math.radians(lng)) / 2) ** 2
        return 12742 * math.asin(math.sqrt(min(1, a)))

    @staticmethod
    def matches(v, q):
        q = q.lstrip("#")
        return not q or q in v["title"].lower() or q in v["description"].lower() or any(q in t.lower() for t in v["tags"])

    def video_search_video(self, p, f):
        me = p.get("logged_id") or p.get("user_id", "")
        q = (p.get("searchtext") or p.get("search_text") or p.get("search") or p.get("tag") or "").lower()
        return ok("", self.posts(lambda v: self.matches(v, q), me), page="1", total_page="1")

    def video_gettaglisting(self, p, f):
        q = (p.get("search") or p.get("searchtext") or "").lower().lstrip("#")
        names = sorted({t for v in self.s.posts.values() for t in v["tags"] if q in t.lower()}, key=str.lower)
        return ok("", [dict(tag_name=t) for t in names])

    def video_getfollowervideolisting(self, p, f):
        me = p.get("logged_id", "")
        ids = {b for a, b in self.s.follows if a == me} if p.get("type") == "1" else {a for a, b in self.s.follows if b == me}
        return self.listing(self.posts(lambda v: v["user_id"] in ids, me), p)

    def video_getvideodetail(self, p, f):
        me, v = p.get("user_id", ""), self.find_post(p.get("video_id"))
        if not v:
            return no("Post not found")
        d = self.post_view(v, me)
        d["video"] = self.posts(lambda o: o["user_id"] == v["user_id"] and o["id"] != v["id"], me)[:PAGE]
        d["like_users"] = [dict(user_id=u, user_name=self.s.users[u]["user_name"], full_name=self.s.users[u]["full_name"],
                                profile_picture=self.s.users[u]["profile_picture"])
                           for (u, q) in reversed(list(self.s.likes)) if q == v["id"] and u in self.s.users]
        return ok("", d)

    def video_likevideo(self, p, f):
        me, v = p.get("user_id", ""), self.find_post(p.get("video_id"))
        if me not in self.s.users or not v:
            return no("Post not found" if not v else "Please log in first")
        key, want = (me, v["id"]), p.get("type")
        liked = key in self.s.likes
        if want in ("0", "1") and liked == (want == "1"):
            return no("You already liked this post" if liked else "You have not liked this post")
        if liked:
            del self.s.likes[key]
        else:
            self.s.likes[key] = time.time()
        d = self.post_view(v, me)
        return ok("Post unliked" if liked else "Post liked", dict(likecount=d["likecount"], like_status=d["like_status"]))

    def video_video_likelist(self, p, f):
        me = p.get("user_id", "")
        return ok("", dict(video=[dict(video_id=q) for (u, q) in self.s.likes if u == me]))

    def video_getlikeuserlisting(self, p, f):
        v, me = self.find_post(p.get("video_id")), p.get("logged_id", "")
        if not v:
            return no("Post not found")
        return ok("", [self.user_view(self.s.users[u], me) for (u, q) in reversed(list(self.s.likes)) if q == v["id"] and u in self.s.users])

    def video_favourite_video(self, p, f):
        me, v = p.get("user_id", ""), self.find_post(p.get("video_id"))
        if me not in self.s.users or not v:
            return no("Post not found" if not v else "Please log in first")
        key = (me, v["id"])
        if key in self.s.favs:
            del self.s.favs[key]
            return ok("Removed from favourites", dict(status="no", favcount=self.post_view(v, me)["favcount"]))
        self.s.favs[key] = time.time()
        return ok("Added to favourites", dict(status="yes", favcount=self.post_view(v, me)["favcount"]))

    def video_favourite_videolisting(self, p, f):
        me = p.get("user_id", "")
        order = [q for (u, q) in reversed(list(self.s.favs)) if u == me and q in self.s.posts]
        return self.listing([self.post_view(self.s.posts[q], me) for q in order], p)

    def video_rating_video(self, p, f):
        me, v = p.get("user_id", ""), self.find_post(p.get("video_id"))
        if me not in self.s.users or not v:
            return no("Post not found" if not v else "Please log in first")
        try:
            r = float(p.get("rating") or 0)
        except ValueError:
            r = 0
        if not 0 < r <= 5:
            return no("Please select a rating")
        if (me, v["id"]) in self.s.ratings:
            return no("You have already rated this post")
        self.s.ratings[(me, v["id"])] = r
        return ok("Thank you for rating", dict(rating=self.rating(v["id"]), given_rating="%.1f" % r))

    def video_commentlisting(self, p, f):
        v = self.find_post(p.get("video_id"))
        if not v:
            return no("Post not found", total_page="0")
        items = []
        for c in reversed(self.s.comments):
            if c["video_id"] == v["id"]:
                u = self.s.users.get(c["user_id"], {})
                items.append(dict(c, user_name=u.get("user_name", ""), full_name=u.get("full_name", ""),
                                  profile_picture=u.get("profile_picture", "")))
        if not items:
            return no("No comments yet", total_page="0", total_size="0")
        answer = self.listing(items, p)
        answer["total_size"] = str(len(items))
        return answer

    def video_add_comment(self, p, f):
        me, v, text = p.get("user_id", ""), self.find_post(p.get("video_id")), (p.get("comment") or "").strip()
        if me not in self.s.users or not v:
            return no("Post not found" if not v else "Please log in first")
        if not text:
            return no("Please enter a comment")
        c = dict(id=self.s.next_id(), video_id=v["id"], user_id=me, comment=text, create_date=now())
        self.s.comments.append(c)
        return ok("Comment added successfully", dict(c, comment_count=self.post_view(v, me)["comment_count"]))

    def report(self, p, bag, done, again):
        me, v = p.get("user_id", ""), self.find_post(p.get("video_id"))
        if me not in self.s.users or not v:
            return no("Post not found" if not v else "Please log in first")
        if (me, v["id"]) in bag:
            return again
        bag.add((me, v["id"]))
        return ok(done)

    def video_abuse_video(self, p, f):
        return self.report(p, self.s.abuses, "Thank you, the post has been reported as abusive",
                           no("You have already reported this post"))

    def video_flag_post(self, p, f):
        return self.report(p, self.s.flags, "The post has been flagged", ok("You have already flagged this post"))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    api = None
    verbose = False

    def log_message(self, fmt, *args):
        if self.verbose:
            sys.stderr.write("%s %s\n" % (self.server.server_port, fmt % args))

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            out = b""
            while True:
                n = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if n == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return out
                out += self.rfile.read(n)
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def params(self, query):
        p, files = dict(parse_qsl(query, keep_blank_values=True)), {}
        body, ctype = self.read_body(), self.headers.get("Content-Type", "")
        if "json" in ctype or body[:1] == b"{":
            try:
                obj = json.loads(body.decode("utf-8") or "{}")
                p.update({k: v if isinstance(v, str) else json.dumps(v) if isinstance(v, (list, dict)) else
                          "" if v is None else str(v).lower() if isinstance(v, bool) else str(v) for k, v in obj.items()})
            except (ValueError, AttributeError):
                pass
        elif "multipart/form-data" in ctype:
            msg = BytesParser(policy=HTTP).parsebytes(b"Content-Type: " + ctype.encode("latin-1") + b"\r\n\r\n" + body)
            for part in msg.iter_parts():
                name, data = part.get_param("name", header="content-disposition"), part.get_payload(decode=True) or b""
                if part.get_filename() is not None:
                    if data:
                        files[name] = (part.get_filename(), part.get_content_type(), data)
                else:
                    p[name] = data.decode("utf-8", "replace")
        elif body:
            p.update(parse_qsl(body.decode("utf-8", "replace"), keep_blank_values=True))
        return p, files

    def send(self, code, data, ctype, extra=()):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        for k, v in extra:
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def handle_any(self):
        url = urlsplit(self.path)
        segs = [unquote(s) for s in url.path.split("/") if s]
        low = [s.lower() for s in segs]
        i = next((n for n, s in enumerate(low) if s in ("app", "uploads")), None)
        if i is not None and low[i] == "uploads":
            return self.serve_file("/".join(segs[i:]))
        p, files = self.params(url.query)
        p["_base"] = "/".join([("https://" if isinstance(self.connection, ssl.SSLSocket) else "http://") + self.headers.get("Host", HOSTS[0])] + segs[:i or 0]) + "/"
        name = "_".join(low[i + 1:]) if i is not None else ""
        fn = getattr(self.api, name, None) if re.fullmatch(r"(authentication|users|video|page)_\w+", name) else None
        if not fn:
            return self.send(404, json.dumps(no("Unknown call")).encode(), "application/json")
        with self.api.s.lock:
            try:
                res = fn(p, files)
            except Exception as e:  # a bad request must not kill the server
                res = no("Server error: %s" % e)
        self.send(200, json.dumps(res).encode("utf-8"), "application/json; charset=utf-8")

    def serve_file(self, rel):
        root = os.path.realpath(os.path.join(self.api.s.folder, "uploads"))
        path = os.path.realpath(os.path.join(self.api.s.folder, rel))
        self.read_body()
        if not path.startswith(root + os.sep) or not os.path.isfile(path):
            return self.send(404, b"not found", "text/plain")
        with open(path, "rb") as fh:
            data = fh.read()
        ctype = mimetypes.guess_type(path)[0] or "application/octet-stream"
        m = re.match(r"bytes=(\d*)-(\d*)$", self.headers.get("Range", ""))
        if m and data and (m.group(1) or m.group(2)):
            start = int(m.group(1)) if m.group(1) else max(0, len(data) - int(m.group(2)))
            end = min(len(data) - 1, int(m.group(2))) if m.group(1) and m.group(2) else len(data) - 1
            if start > end:
                return self.send(416, b"", ctype, [("Content-Range", "bytes */%d" % len(data))])
            return self.send(206, data[start:end + 1], ctype, [("Content-Range", "bytes %d-%d/%d" % (start, end, len(data))), ("Accept-Ranges", "bytes")])
        self.send(200, data, ctype, [("Accept-Ranges", "bytes")])

    do_GET = do_POST = do_PUT = do_HEAD = handle_any


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        if Handler.verbose:
            super().handle_error(request, client_address)


def tool(name):
    found = shutil.which(name)
    home = os.environ.get("JAVA_HOME")
    if not found and home and os.path.exists(os.path.join(home, "bin", name)):
        found = os.path.join(home, "bin", name)
    return found


def ensure_cert(folder):
    cert, key, store = (os.path.join(folder, n) for n in ("cert.pem", "key.pem", "truststore.jks"))
    if not (os.path.exists(cert) and os.path.exists(key)):
        san = ",".join("DNS:" + h for h in sorted(HOSTS))
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650", "-keyout", key,
                        "-out", cert, "-subj", "/CN=backend.example", "-addext", "subjectAltName=" + san],
                       check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        if os.path.exists(store):
            os.remove(store)
    if not os.path.exists(store):
        keytool = tool("keytool")
        if keytool:
            subprocess.run([keytool, "-importcert", "-noprompt", "-alias", "backend", "-file", cert, "-keystore", store, "-storetype", "JKS",
                            "-storepass", "changeit"], check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
        else:
            sys.stderr.write("keytool not found (PATH or $JAVA_HOME/bin): no truststore.jks written\n")
    return cert, key


def main(argv):
    args, opts = [], {}
    it = iter(argv)
    for a in it:
        if a == "--verbose":
            opts[a] = "1"
        elif a.startswith("--"):
            opts[a] = next(it, "")
        else:
            args.append(a)
    if len(args) != 1:
        sys.exit("usage: server.py <data-dir> [--http-port N] [--https-port N] [--bind ADDR] [--google-key KEY] [--verbose]")
    folder = os.path.abspath(args[0])
    os.makedirs(folder, exist_ok=True)
    Handler.api = Api(Store(folder, opts.get("--google-key", os.environ.get("GOOGLE_API_KEY", ""))))
    Handler.verbose = "--verbose" in opts
    bind = opts.get("--bind", "")
    http = Server((bind, int(opts.get("--http-port", os.environ.get("BACKEND_HTTP_PORT", 80)))), Handler)
    https = Server((bind, int(opts.get("--https-port", os.environ.get("BACKEND_HTTPS_PORT", 443)))), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(*ensure_cert(folder))
    https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    for srv in (http, https):
        threading.Thread(target=srv.serve_forever, daemon=True).start()
    print("backend ready (http %d, https %d, data %s)" % (http.server_port, https.server_port, folder), flush=True)
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main(sys.argv[1:])
