package com.alsatec.galleryvault.applock.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordInfoStoreTest {

    @Test
    public void keepsThePasswordRecordWithItsSeededQuestion() {
        Context context = RuntimeEnvironment.getApplication();
        PasswordInfoStore store = new PasswordInfoStore(context);
        store.open();
        assertTrue(store.getPasswordInfo().isEmpty());

        QuestionsDataSource questions = new QuestionsDataSource(context);
        questions.open();
        QuestionItem born = questions.getQuestionsForLocale().get(1);
        store.insertPasswordInfo(new PasswordInfo(0, "md5-of-1234", born.getId(), null, "Paris"));
        store.updatePassword("md5-of-5678");

        PasswordInfo info = store.getPasswordInfo();
        assertEquals("md5-of-5678", info.getPassword());
        assertEquals("Paris", info.getAnswer());
        assertEquals("In which city were you born?", info.getQuestion());
    }
}
