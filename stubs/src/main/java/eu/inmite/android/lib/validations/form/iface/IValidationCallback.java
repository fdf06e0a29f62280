// Stand-in for the inmite form-validation library's IValidationCallback: receives FormValidator.validate's
// result.
package eu.inmite.android.lib.validations.form.iface;

import eu.inmite.android.lib.validations.form.FormValidator;

import java.util.List;

public interface IValidationCallback {

	/** result is true when nothing failed; failedValidations lists the failures in check order (empty if none). */
	void validationComplete(boolean result, List<FormValidator.ValidationFail> failedValidations);
}
