/*
 * Checks that the password store keeps a single record across an insert followed by
 * updatePassword. The password changes, while the answer and the security question chosen from
 * QuestionsDataSource stay attached. The second test empties the "information" table through the
 * helper's database and inserts again, then checks that updatePassword still reaches the new
 * record.
 */
package com.alsatec.galleryvault.applock.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alsatec.galleryvault.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordInfoStoreTest {

    @Before
    public void setUp() throws Exception {
        AppStart.resetSingletons();
    }

    @Test
    public void keepsThePasswordRecordWithItsSeededQuestion() {
        Context context = RuntimeEnvironment.getApplication();
        PasswordInfoStore store = new PasswordInfoStore(context);
        store.open();
        assertTrue(store.getPasswordInfo().isEmpty());

        QuestionsDataSource questions = new QuestionsDataSource(context);
        questions.open();
        // Index 1 is the second question for the current locale, and the last assertion expects
        // its English text, so the order QuestionsDataSource returns must keep that question
        // second.
        QuestionItem born = questions.getQuestionsForLocale().get(1);
        store.insertPasswordInfo(new PasswordInfo(0, "md5-of-1234", born.getId(), null, "Paris"));
        store.updatePassword("md5-of-5678");

        PasswordInfo info = store.getPasswordInfo();
        assertEquals("md5-of-5678", info.getPassword());
        assertEquals("Paris", info.getAnswer());
        assertEquals("In which city were you born?", info.getQuestion());
    }

    /** A record written anew has another row id; a new password still replaces the old one. */
    @Test
    public void aNewPasswordReachesARecordWrittenAnew() {
        Context context = RuntimeEnvironment.getApplication();
        PasswordInfoStore store = new PasswordInfoStore(context);
        store.open();
        store.insertPasswordInfo(new PasswordInfo(0, "md5-of-1234", 0, null, null));
        LockQuestionDbHelper.getInstance(context).getWritableDatabase().delete("information", null, null);
        store.insertPasswordInfo(new PasswordInfo(0, "md5-of-1111", 0, null, null));

        store.updatePassword("md5-of-5678");
        assertEquals("md5-of-5678", store.getPasswordInfo().getPassword());
    }
}
