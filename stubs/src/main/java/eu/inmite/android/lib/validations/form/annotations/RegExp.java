// Stand-in for the inmite form-validation library's @RegExp: marks a text field (EditText) whose whole text must
// match a pattern; checked by FormValidator.validate.
package eu.inmite.android.lib.validations.form.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RegExp {

	/** java.util.regex pattern the whole text must match. */
	String value();

	/** String resource of the message reported when the text does not match. */
	int messageId();

	/** Checks run by ascending order over all fields of the form; equal orders keep declaration order. */
	int order();
}
