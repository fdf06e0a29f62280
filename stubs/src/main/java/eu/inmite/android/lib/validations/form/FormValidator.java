// Stand-in for the inmite form-validation library's FormValidator: checks the @NotEmpty / @RegExp text fields
// declared in an activity or fragment class and reports the failures, with their messages, to the callback
// before validate returns.
package eu.inmite.android.lib.validations.form;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.annotations.RegExp;
import eu.inmite.android.lib.validations.form.iface.IValidationCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class FormValidator {

	/** One failed check: the field's view and the annotation's message. */
	public static class ValidationFail {
		public final View view;
		public final String message;

		ValidationFail(View view, String message) {
			this.view = view;
			this.message = message;
		}
	}

	/** One annotation on one field; regExp is null for @NotEmpty. */
	private static class Rule {
		final Field field;
		final int order;
		final int messageId;
		final String regExp;

		Rule(Field field, int order, int messageId, String regExp) {
			this.field = field;
			this.order = order;
			this.messageId = messageId;
			this.regExp = regExp;
		}
	}

	public static void validate(Activity activity, IValidationCallback callback) {
		validate(activity, activity, callback);
	}

	public static void validate(Fragment fragment, IValidationCallback callback) {
		validate(fragment, fragment.getActivity(), callback);
	}

	/**
	 * Runs the rules of the form's own class by their order; a field reports only its first failure.
	 */
	private static void validate(Object form, Context context, IValidationCallback callback) {
		List<Rule> rules = new ArrayList<Rule>();
		for (Field field : form.getClass().getDeclaredFields()) {
			NotEmpty notEmpty = field.getAnnotation(NotEmpty.class);
			if (notEmpty != null) {
				rules.add(new Rule(field, notEmpty.order(), notEmpty.messageId(), null));
			}
			RegExp regExp = field.getAnnotation(RegExp.class);
			if (regExp != null) {
				rules.add(new Rule(field, regExp.order(), regExp.messageId(), regExp.value()));
			}
		}
		// Collections.sort is stable, so equal orders stay in declaration order.
		Collections.sort(rules, new Comparator<Rule>() {
			@Override
			public int compare(Rule a, Rule b) {
				return a.order < b.order ? -1 : (a.order == b.order ? 0 : 1);
			}
		});

		List<ValidationFail> fails = new ArrayList<ValidationFail>();
		Set<Field> failedFields = new HashSet<Field>();
		for (Rule rule : rules) {
			if (failedFields.contains(rule.field)) {
				continue;
			}
			TextView view;
			try {
				rule.field.setAccessible(true);
				view = (TextView) rule.field.get(form);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			String text = view.getText().toString();
			boolean ok = rule.regExp == null ? !TextUtils.isEmpty(text) : Pattern.matches(rule.regExp, text);
			if (!ok) {
				failedFields.add(rule.field);
				fails.add(new ValidationFail(view, context.getString(rule.messageId)));
			}
		}
		callback.validationComplete(fails.isEmpty(), fails);
	}
}
