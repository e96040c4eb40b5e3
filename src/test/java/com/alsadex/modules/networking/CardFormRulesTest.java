/*
 * Rebuilds the networking card form's validation outside its screen. Five EditTexts are created in
 * a plain Robolectric activity and each is wrapped in a Validate that holds its validators. All
 * rules go into one Form, whose validate() runs them and sets error texts on the failing fields.
 * fill() rewrites all five fields before each check, so every validate() call starts from a known
 * input. The tests then assert which fields carry an error and the exact message.
 */
package com.alsadex.modules.networking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.throrinstudio.android.common.libs.validator.Form;
import com.throrinstudio.android.common.libs.validator.OrTwoRequiredValidate;
import com.throrinstudio.android.common.libs.validator.Validate;
import com.throrinstudio.android.common.libs.validator.validator.EmailValidator;
import com.throrinstudio.android.common.libs.validator.validator.NotEmptyValidator;
import com.throrinstudio.android.common.libs.validator.validator.UrlValidator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The networking card form's rules, set up as NetworkingConnectionTwoFragment.setupViews does. */
@RunWith(RobolectricTestRunner.class)
public class CardFormRulesTest {

    /**
     * Rebuilt before every test, so no text or error carries over from one test to the next.
     */
    private EditText firstName, lastName, phone, email, website;
    private Form form;

    @Before
    public void setUp() {
        // A real set-up activity serves as the Context for the EditTexts and is passed to each
        // validator.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        firstName = new EditText(activity);
        lastName = new EditText(activity);
        phone = new EditText(activity);
        email = new EditText(activity);
        website = new EditText(activity);

        Validate lastNameRule = new Validate(lastName);
        lastNameRule.addValidator(new NotEmptyValidator(activity));
        Validate firstNameRule = new Validate(firstName);
        firstNameRule.addValidator(new NotEmptyValidator(activity));
        // This single rule covers two fields at once: it fails only when both are empty, and its
        // message lands on the phone field.
        OrTwoRequiredValidate phoneMailRule = new OrTwoRequiredValidate(phone, email);
        // The e-mail field also has its own format rule. An empty e-mail still passes it when the
        // phone is filled, as the second fill in the first test shows.
        Validate emailMailRule = new Validate(email);
        emailMailRule.addValidator(new EmailValidator(activity));
        Validate siteRule = new Validate(website);
        siteRule.addValidator(new UrlValidator(activity));
        form = new Form();
        form.addValidates(firstNameRule);
        form.addValidates(lastNameRule);
        form.addValidates(phoneMailRule);
        form.addValidates(emailMailRule);
        form.addValidates(siteRule);
    }

    @Test
    public void namesAndAPhoneOrAMailAreEnough() {
        // Phone empty but e-mail filled, so the either-or rule holds. The empty website passes its
        // URL rule.
        fill("Anna", "Berg", "", "anna@example.com", "");
        assertTrue(form.validate());

        fill("Anna", "Berg", "+49 30 1234", "", "www.example.com");
        assertTrue(form.validate());
        // No error is left on the empty e-mail field after a passing validation.
        assertNull(email.getError());
    }

    @Test
    public void everyBrokenRuleShowsOnItsField() {
        // A last name of two spaces counts as empty. Three fields fail at once, so validate() runs
        // every rule rather than stopping at the first failure.
        fill("Anna", "  ", "", "", "not a site");
        assertFalse(form.validate());
        assertNull(firstName.getError());
        assertEquals("This field is required", lastName.getError().toString());
        assertEquals("Fill in at least one of these two fields", phone.getError().toString());
        assertEquals("Enter a valid web address", website.getError().toString());

        // "anna@" fails only the e-mail format rule. The error set on the last name by the
        // previous call is gone, so each validation clears old errors.
        fill("Anna", "Berg", "", "anna@", "");
        assertFalse(form.validate());
        assertNull(lastName.getError());
        assertEquals("Enter a valid e-mail address", email.getError().toString());
    }

    /**
     * Sets all five fields in the order first name, last name, phone, e-mail, website.
     */
    private void fill(String first, String last, String phoneNumber, String mail, String site) {
        firstName.setText(first);
        lastName.setText(last);
        phone.setText(phoneNumber);
        email.setText(mail);
        website.setText(site);
    }
}
