/*
 * Checked exception holding a numeric status code and error message, set by its package-private
 * constructor.
 */
package uk.co.telmerix.telmerix.core;

public class AFIAPIException extends Exception
{
    public int AFIStatusCode = 0;
    public String AFIErrorMessage = "";

    AFIAPIException(int ErrorCode,String ErrorMessage)
    {
        AFIStatusCode = ErrorCode;
        AFIErrorMessage = ErrorMessage;
    }
}
