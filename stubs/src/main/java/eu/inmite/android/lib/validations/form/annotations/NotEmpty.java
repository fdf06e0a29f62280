// Stand-in for the inmite form-validation library's @NotEmpty: marks a text field (EditText) that must not be
// empty; checked by FormValidator.validate.
package eu.inmite.android.lib.validations.form.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface NotEmpty {

	/** String resource of the message reported when the field is empty. */
	int messageId();

	/** Checks run by ascending order over all fields of the form; equal orders keep declaration order. */
	int order();
}
