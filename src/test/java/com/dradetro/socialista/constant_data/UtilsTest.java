/*
 * Checks Utils helpers that the chat and sign-up screens depend on. Most tests call the static
 * methods directly: group ids, newest-first sorts, the salted SHA-512, the email and password
 * rules, and date formats under a fixed UTC default zone. The last test drives a real send through
 * ChatJobTest's helpers against the backend. It then reads back the Messages row and each member's
 * Recent row, checking the fields ActivityChat wrote.
 */
package com.dradetro.socialista.constant_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dradetro.socialista.R;
import com.dradetro.socialista.TestSupport;
import com.dradetro.socialista.chat.ChatJobTest;
import com.dradetro.socialista.model.Messages;
import com.dradetro.socialista.model.Recent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/** The rules of issue 4 that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void groupIdIsTheSameForBothUsers() {
        // The group id must not depend on which member's id comes first, so both users land in the
        // same conversation.
        assertEquals(Utils.createGroupId("12", "7"), Utils.createGroupId("7", "12"));
        // Plain concatenation would give "123" for both pairs; the ids must differ, so the two ids
        // are not simply joined.
        assertFalse(Utils.createGroupId("1", "23").equals(Utils.createGroupId("12", "3")));
    }

    @Test
    public void sortsPutTheNewestFirst() {
        ArrayList<Messages> messages = new ArrayList<>();
        ArrayList<Recent> recents = new ArrayList<>();
        // Timestamps are given out of order (2000, 3000, 1000), and the same values go into both
        // list types.
        for (long time : new long[]{2000, 3000, 1000}) {
            Messages message = new Messages();
            message.setCreatedAt(time);
            messages.add(message);
            Recent recent = new Recent();
            recent.setLastMessageDate(time);
            recents.add(recent);
        }
        Utils.sortMessageConversation(messages);
        Utils.sortRecentChatList(recents);
        for (int i = 0; i < 3; i++) {
            // Newest first: i = 0, 1, 2 expect 3000, 2000, 1000.
            assertEquals(3000 - 1000 * i, messages.get(i).getCreatedAt());
            assertEquals(3000 - 1000 * i, recents.get(i).getLastMessageDate());
        }
    }

    /** FIPS 180-2 vector: SHA-512("abc"), the salt coming first. */
    @Test
    public void sha512MatchesAKnownVector() {
        String abc = "ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
                + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f";
        // The salt is placed before the password: "" + "abc" and "a" + "bc" both hash "abc", so
        // both calls must give the same digest.
        assertEquals(abc, Utils.get_SHA_512_SecurePassword("", "abc"));
        assertEquals(abc, Utils.get_SHA_512_SecurePassword("a", "bc"));
    }

    /** As the sign-up messages say: a valid email; a password of at least 7 characters with a letter and a digit. */
    @Test
    public void emailAndPasswordChecks() {
        for (String good : new String[]{"ann@mail.example", "a.b-c@x.io"}) assertTrue(good, Utils.isValidEmail(good));
        // In order, the bad cases are: empty, no @, nothing after @, nothing before @, a domain
        // with no dot, and a space inside.
        for (String bad : new String[]{"", "ann", "ann@", "@mail.example", "ann@mail", "an n@mail.example"})
            assertFalse(bad, Utils.isValidEmail(bad));
        // "secret7" is exactly 7 characters with letters and one digit; "1234abc" is the same
        // length with the digits first.
        for (String good : new String[]{"secret7", "1234abc"}) assertTrue(good, Utils.isPasswordValid(good));
        // "abc123" is only 6 characters, "abcdefgh" has no digit, and "12345678" has no letter.
        for (String bad : new String[]{"", "abc123", "abcdefgh", "12345678"}) assertFalse(bad, Utils.isPasswordValid(bad));
    }

    @Test
    public void dateHelpersFormatAKnownInstant() {
        TimeZone zone = TimeZone.getDefault();
        // The helpers format in the default zone, so it is pinned to UTC. The zone is restored in
        // finally so other tests in the same JVM keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            long instant = 1709649000000L; // 2024-03-05 14:30:00 UTC
            assertEquals("2024-03-05 14:30", Utils.convertTimestampToString(instant, "yyyy-MM-dd HH:mm"));
            // An instant on another day gets the date plus a 12-hour time; 14:30 becomes 02:30 PM.
            assertEquals("05 Mar 2024, 02:30 PM", Utils.getMessageTimeInChat(instant));
            assertEquals("05 Mar 2024", Utils.getMessageTime(instant));
            assertEquals("05 Mar 2024", Utils.getUtcDate("2024-03-05 14:30:00"));
            assertEquals("05 Mar 2024, 02:30 PM", Utils.getDate("2024-03-05 14:30:00"));
            // Text that cannot be parsed is returned unchanged.
            assertEquals("not a date", Utils.getDate("not a date"));
            // A time set on today's date: both helpers then drop the date and show only the
            // 12-hour time.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 9);
            today.set(Calendar.MINUTE, 5);
            assertEquals("09:05 AM", Utils.getMessageTime(today.getTimeInMillis()));
            assertEquals("09:05 AM", Utils.getMessageTimeInChat(today.getTimeInMillis()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** A's first message as ActivityChat writes it: one Messages row and the Recent pair, read back with getValue. */
    @Test
    public void messagesAndRecentReadBackWhatTheChatWrites() throws Exception {
        TestSupport.backend();
        String[] bob = ChatJobTest.signedIn("bob"), ann = ChatJobTest.signedIn("ann");
        Activity chat = ChatJobTest.chatWith(bob);
        // Taken before sending, as a lower bound for the stored createdAt.
        long before = System.currentTimeMillis();
        // The text includes a newline, which must be stored unchanged.
        ChatJobTest.send(chat, "Hi\nthere");
        TestSupport.idleUntil("text sent", () -> ChatJobTest.count(chat, R.id.rvChatList) == 1);
        // The same group id the chat uses to key both tables.
        String groupId = Utils.createGroupId(ann[0], bob[0]);

        Messages message = ChatJobTest.read("Messages", "groupId", groupId, Messages.class).get(0);
        // A text message stores the sender's id and name, and an empty picture.
        assertEquals(Arrays.asList("text", ann[0], ann[1], "Hi\nthere", ""),
                Arrays.asList(message.getType(), message.getSenderId(), message.getSenderName(), message.getText(), message.getPicture()));
        assertTrue(message.getCreatedAt() >= before);
        // Every Recent row of the group must have blocked set to false.
        for (Map<?, ?> row : ChatJobTest.read("Recent", "groupId", groupId, Map.class))
            assertEquals(false, row.get("blocked"));
        // Each member has a Recent row of their own for the group.
        Recent mine = ChatJobTest.recentOf(ann, groupId), theirs = ChatJobTest.recentOf(bob, groupId);
        // The sender's row points at bob with counter 0, and its description is "Full " followed
        // by bob's name.
        assertEquals(Arrays.asList(bob[0], "Full " + bob[1], "Hi\nthere", 0),
                Arrays.asList(mine.getMember2(), mine.getDescription(), mine.getLastMessage(), mine.getCounter()));
        // The receiver's row points back at ann with her plain name, and its counter is 1 for the
        // one message.
        assertEquals(Arrays.asList(ann[0], ann[1], "Hi\nthere", 1),
                Arrays.asList(theirs.getMember2(), theirs.getDescription(), theirs.getLastMessage(), theirs.getCounter()));
        // The Recent date is the message's own createdAt, not a separate clock reading.
        assertEquals(message.getCreatedAt(), theirs.getLastMessageDate());
        assertFalse(theirs.isBlocked() || theirs.isActive());
        // Both members are marked online.
        assertTrue(mine.isOnline() && theirs.isOnline());
    }
}
