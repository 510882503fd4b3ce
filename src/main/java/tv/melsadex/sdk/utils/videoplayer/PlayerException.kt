/*
 * Carries an ErrorCode inside an exception whose message is the code's formatted text, followed by
 * a space and the cause's message when a cause is given.
 */
package tv.melsadex.sdk.utils.videoplayer

class PlayerException : Exception {
    private val codeError: ErrorCode

    constructor(codeError: ErrorCode) : super(codeError.format()) {
        this.codeError = codeError
    }

    /**
     * A cause whose message is null adds the text "null" after the space.
     */
    constructor(codeError: ErrorCode, exception: Throwable) : super(
        codeError.format() + " " + exception.message
    ) {
        this.codeError = codeError
    }

    fun getCodeError(): ErrorCode {
        return codeError
    }


    enum class ErrorCode(private val value: Int) {
        GENERAL_PLAYER_ERROR(400),
        FILE_NOT_FOUND(401),
        MEDIAFILE_TIMEOUT(402),
        UNSUPPORTED_MEDIAFILE(403),
        PB_DISPLAYING_MEDIAFILE(405),


        UNDEFINED(900),
        GENERAL_VPAID_ERROR(901);

        fun getValue(): Int {
            return value
        }
    }

    companion object ErrorCodeFormatter {

        /**
         * Gives the name for three codes and the number for the other four, so FILE_NOT_FOUND
         * formats as "401". The when has no else branch, so any new constant needs a branch here.
         */
        fun ErrorCode.format(): String {
            return when (this) {
                ErrorCode.GENERAL_PLAYER_ERROR -> "GENERAL_PLAYER_ERROR"
                ErrorCode.GENERAL_VPAID_ERROR -> "GENERAL_VPAID_ERROR"
                ErrorCode.PB_DISPLAYING_MEDIAFILE -> "PB_DISPLAYING_MEDIAFILE"
                ErrorCode.FILE_NOT_FOUND, ErrorCode.MEDIAFILE_TIMEOUT, ErrorCode.UNDEFINED, ErrorCode.UNSUPPORTED_MEDIAFILE -> getValue().toString()
            }
        }
    }
}
