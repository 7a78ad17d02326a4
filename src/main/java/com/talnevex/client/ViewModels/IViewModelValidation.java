/*
 * Implementers check their fields and return a pass-or-fail ValidationResult.
 */
package com.talnevex.client.ViewModels;

public interface IViewModelValidation {
    ValidationResult Validate();

}
