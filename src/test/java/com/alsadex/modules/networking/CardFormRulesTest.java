package com.alsadex.modules.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.alsadex.libs.c.a.a.a.a.a.a.a_2;
import com.alsadex.libs.c.a.a.a.a.a.a.b.b_2;
import com.alsadex.libs.c.a.a.a.a.a.a.c_2;
import com.alsadex.libs.c.a.a.a.a.a.a.d;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The networking card form's rules, set up as NetworkingConnectionTwoFragment.setupViews does. */
@RunWith(RobolectricTestRunner.class)
public class CardFormRulesTest {

    private EditText firstName, lastName, phone, email, website;
    private c_2 form;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        firstName = new EditText(activity);
        lastName = new EditText(activity);
        phone = new EditText(activity);
        email = new EditText(activity);
        website = new EditText(activity);

        d lastNameRule = new d(lastName);
        lastNameRule.a(new b_2(activity));
        d firstNameRule = new d(firstName);
        firstNameRule.a(new b_2(activity));
        a_2 phoneMailRule = new a_2(phone, email);
        d emailMailRule = new d(email);
        emailMailRule.a(new com.alsadex.libs.c.a.a.a.a.a.a.b.a_2(activity));
        d siteRule = new d(website);
        siteRule.a(new com.alsadex.libs.c.a.a.a.a.a.a.b.d(activity));
        form = new c_2();
        form.a(firstNameRule);
        form.a(lastNameRule);
        form.a(phoneMailRule);
        form.a(emailMailRule);
        form.a(siteRule);
    }

    @Test
    public void namesAndAPhoneOrAMailAreEnough() {
        fill("Anna", "Berg", "", "anna@example.com", "");
        assertTrue(form.a());

        fill("Anna", "Berg", "+49 30 1234", "", "www.example.com");
        assertTrue(form.a());
        assertNull(email.getError());
    }

    @Test
    public void everyBrokenRuleShowsOnItsField() {
        fill("Anna", "  ", "", "", "not a site");
        assertFalse(form.a());
        assertNull(firstName.getError());
        assertEquals("This field is required", lastName.getError().toString());
        assertEquals("Fill in at least one of these two fields", phone.getError().toString());
        assertEquals("Enter a valid web address", website.getError().toString());

        fill("Anna", "Berg", "", "anna@", "");
        assertFalse(form.a());
        assertNull(lastName.getError());
        assertEquals("Enter a valid e-mail address", email.getError().toString());
    }

    private void fill(String first, String last, String phoneNumber, String mail, String site) {
        firstName.setText(first);
        lastName.setText(last);
        phone.setText(phoneNumber);
        email.setText(mail);
        website.setText(site);
    }
}
