/*
 * Outcome of a validation: success tells whether the input passed, and errorMessage carries the
 * text to show when it did not.
 */
package com.talnevex.client.ViewModels;

public class ValidationResult {
    public boolean success;
    public String errorMessage;

    public ValidationResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }
}
