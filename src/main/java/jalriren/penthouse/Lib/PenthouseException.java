/*
 * Unchecked exception that carries an ExceptionType and turns it into a fixed user-facing message
 * through getMessage.
 */
package jalriren.penthouse.Lib;

public class PenthouseException extends RuntimeException {

    private ExceptionType eType = null;

    public PenthouseException(ExceptionType et) {
        super();
        eType = et;
    }

    public enum ExceptionType{
        LoginFaild,
        DatabaseFaild,
        ReadTextFileFaild,
        HashFunctionFaild,
        WebCallFailed,
        NoValueExists,
        DateFieldIsEmpty,
        DBFileNotExists
    }

    @Override
    public String getMessage() {
        // Without a type, super.getMessage() returns null, because the no-argument super
        // constructor sets no message.
        return (eType != null) ? getMessageFromType(eType) : super.getMessage();
    }

    private String getMessageFromType(ExceptionType et) {
        String message;
        switch (et)
        {
            case LoginFaild: message = "ورود کاربر با مشکل مواجه گردید";
                break;
            case DatabaseFaild: message = "دسترسی به پایگاه اطلاعات  با مشکل مواجه گردید";
                break;
            case ReadTextFileFaild: message = "دریافت فایل متنی با مشکل مواجه گردید";
                break;
            case HashFunctionFaild: message = "تابع رمزکننده با مشکل مواجه شد";
                break;
            case WebCallFailed: message = "اتصال به شبکه برقرار نیست";
                break;
            // NoValueExists, DateFieldIsEmpty and DBFileNotExists have no case of their own and
            // get this generic message.
            default: message = "خطای ناشناخته";
        }

        return message;
    }
}
