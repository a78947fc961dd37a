/*
 * Response types for the device bind and unbind flow. Each one is filled from JSON text by its
 * parseJson through GsonUtils, then reports its outcome by comparing the tip string with fixed
 * status constants; result carries the message text. NeedBindAnswer and GetUnbindInfoAnswer, with
 * its nested UnbindInfo, are also Parcelable so they can travel in a Bundle or Intent, as
 * DeviceBindActivity does with NeedBindAnswer. UnbindApproveSelection is a plain holder pairing an
 * approve-or-reject flag with a list of codes.
 */
package com.zaltavio.hbzy.device.bind;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.IGsonEntity;

import java.util.List;

public interface DeviceBindingBeans {

    /**
     * Answer to whether this device must be bound. Each of the five predicates compares tip with
     * one distinct status, ignoring case. So at most one is true for a given tip, and all are
     * false when tip is null or unrecognised.
     */
    class NeedBindAnswer implements Parcelable, IGsonEntity {
        /**
         * Because matching ignores case, a tip of "NEEDBIND" also makes needBind() true.
         */
        static final String STATUS_NEED_BIND = "needBind";
        static final String STATUS_HAD_BIND = "hadBind";
        static final String STATUS_NOT_NEED_BIND = "dontNeedBind";
        static final String STATUS_BIND_ERROR = "errorBind";
        static final String STATUS_PHONE_NUMBER_NOT_REGISTED = "registPhone";
        /**
         * Message text returned by getMessage. DeviceBindActivity toasts it when the phone is not
         * registered.
         */
        public String result;
        /**
         * Status code that the predicates below test.
         */
        public String tip;
        // response fields
        public String name;
        public String empcode;
        public String deviceCode;
        public String notice;

        public String mobile;

        /**
         * Reads the fields in exactly the order writeToParcel writes them. A new field must go at
         * the same position in both methods, or every later field shifts.
         */
        protected NeedBindAnswer(Parcel in) {
            result = in.readString();
            tip = in.readString();
            name = in.readString();
            empcode = in.readString();
            deviceCode = in.readString();
            notice = in.readString();
            mobile = in.readString();
        }

        /**
         * Lets Gson and callers create an empty instance.
         */
        public NeedBindAnswer() {

        }

        /**
         * Required by Parcelable. getParcelable uses it to rebuild the answer passed through the
         * intent.
         */
        public static final Creator<NeedBindAnswer> CREATOR = new Creator<NeedBindAnswer>() {
            @Override
            public NeedBindAnswer createFromParcel(Parcel in) {
                return new NeedBindAnswer(in);
            }

            @Override
            public NeedBindAnswer[] newArray(int size) {
                return new NeedBindAnswer[size];
            }
        };

        public static NeedBindAnswer parseJson(String text) {
            return GsonUtils.fromJson(text, NeedBindAnswer.class);
        }

        public boolean needBind() {
            return STATUS_NEED_BIND.equalsIgnoreCase(tip);
        }

        public boolean hasBind() {
            return STATUS_HAD_BIND.equalsIgnoreCase(tip);
        }

        public boolean bindError() {
            return STATUS_BIND_ERROR.equalsIgnoreCase(tip);
        }

        public boolean notNeedBind() {
            return STATUS_NOT_NEED_BIND.equalsIgnoreCase(tip);
        }

        public boolean phoneNumberNotRegisted() {
            return STATUS_PHONE_NUMBER_NOT_REGISTED.equalsIgnoreCase(tip);
        }


        /**
         * Returns result, not tip.
         */
        public String getMessage() {
            return result;
        }

        /**
         * Includes every field except mobile.
         */
        @Override
        public String toString() {
            return "NeedBindAnswer{" +
                    "result='" + result + '\'' +
                    ", tip='" + tip + '\'' +
                    ", name='" + name + '\'' +
                    ", empcode='" + empcode + '\'' +
                    ", deviceCode='" + deviceCode + '\'' +
                    ", notice='" + notice + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes seven strings in the order the Parcel constructor reads them. A null field is
         * written as null and read back as null.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(result);
            dest.writeString(tip);
            dest.writeString(name);
            dest.writeString(empcode);
            dest.writeString(deviceCode);
            dest.writeString(notice);
            dest.writeString(mobile);
        }
    }

    /**
     * Outcome of an SMS code request. isSuccessful is true only when tip equals sendSmsSuccess,
     * ignoring case.
     */
    class SmsVerifyAnswer implements IGsonEntity {

        static final String STATUS_SUCCESS = "sendSmsSuccess";
        static final String STATUS_INVALID_NUMBER = "phoneNoValid";

        public String result;
        public String tip;

        public static SmsVerifyAnswer parseJson(String text) {
            return GsonUtils.fromJson(text, SmsVerifyAnswer.class);
        }

        public boolean isSuccessful() {
            return STATUS_SUCCESS.equalsIgnoreCase(tip);
        }

        public String getMessage() {
            return result;
        }
    }

    /**
     * Outcome of committing a bind. Success, failure and code mismatch are three separate checks,
     * so a tip matching none of them leaves all three false and callers need a fallback branch.
     */
    class BindCommitAnswer implements IGsonEntity {
        static final String STATUS_SUCCESS = "saveBindSuccess";
        static final String STATUS_FAILED = "saveBindFail";
        static final String STATUS_SECURITY_CODE_ERROR = "securityCodeFail";

        public String result;
        public String tip;

        public static BindCommitAnswer parseJson(String text) {
            return GsonUtils.fromJson(text, BindCommitAnswer.class);
        }

        public boolean isSuccessful() {
            return STATUS_SUCCESS.equalsIgnoreCase(tip);
        }

        public boolean isSecurityCodeMismatch() {
            return STATUS_SECURITY_CODE_ERROR.equalsIgnoreCase(tip);
        }

        public boolean isFailed() {
            return STATUS_FAILED.equalsIgnoreCase(tip);
        }

        public String getMessage() {
            return result;
        }
    }


    /**
     * List of pending unbind requests. isSuccessful matches unBindList and notAuthorized matches
     * noAuth. info is whatever Gson produced, so it stays null when the JSON has no info field.
     */
    class GetUnbindApproveListAnswer implements IGsonEntity {

        static final String STATUS_UNBIND_LIST = "unBindList";
        static final String STATUS_NO_AUTH = "noAuth";

        public String tip;
        public String notice;
        public List<UnbindApproveInfo> info;
        public String result;

        public static GetUnbindApproveListAnswer parseJson(String text) {
            return GsonUtils.fromJson(text, GetUnbindApproveListAnswer.class);
        }

        public boolean notAuthorized() {
            return STATUS_NO_AUTH.equalsIgnoreCase(tip);
        }

        public boolean isSuccessful() {
            return STATUS_UNBIND_LIST.equalsIgnoreCase(tip);
        }

        public String getNoticeMessage() {
            return notice;
        }

        /**
         * Returns the parsed list itself, not a copy.
         */
        public List<UnbindApproveInfo> getUnbindApproveInfoList() {
            return info;
        }

        /**
         * One unbind request row. The upper-case field names must match the JSON keys exactly for
         * Gson to fill them. CREATION_DATE is typed Object, so any JSON value type is accepted
         * there.
         */
        public static class UnbindApproveInfo implements IGsonEntity {
            public String CREATE_USER;
            public long LAST_UPDATE_DATE;
            public String EMP_CODE;
            public String LAST_UPDATE_USER;
            public String SECURITY_CODE;
            public String PNAME; // 人员名称
            public long BIND_TIME;
            public String dept; // 部门
            public String DEVICE_CODE;
            public int TID;
            public Object CREATION_DATE;
            public int STATUS;
            public String PHONE_NO;
            public int UNBIND_STATUS;
        }
    }

    /**
     * Unbind details for this device. It is Parcelable together with its nested UnbindInfo, so the
     * whole answer can be put in a Bundle or Intent.
     */
    class GetUnbindInfoAnswer implements Parcelable, IGsonEntity {

        static final String STATUS_UNBIND_INFO = "unBindInfo";
        static final String STATUS_NO_NEED_UNBIND = "noNeedUnbind";
        static final String STATUS_SECURITY_CODE_ERROR = "securityCodeFail";

        public String result;
        public String tip;
        public String notice; // 通知信息文本
        public UnbindInfo info;

        public GetUnbindInfoAnswer() {
        }

        /**
         * Mirrors writeToParcel: three strings, then the nested UnbindInfo. That object is read
         * with UnbindInfo's class loader so its CREATOR can be found.
         */
        protected GetUnbindInfoAnswer(Parcel in) {
            result = in.readString();
            tip = in.readString();
            notice = in.readString();
            info = in.readParcelable(UnbindInfo.class.getClassLoader());
        }

        public static final Creator<GetUnbindInfoAnswer> CREATOR = new Creator<GetUnbindInfoAnswer>() {
            @Override
            public GetUnbindInfoAnswer createFromParcel(Parcel in) {
                return new GetUnbindInfoAnswer(in);
            }

            @Override
            public GetUnbindInfoAnswer[] newArray(int size) {
                return new GetUnbindInfoAnswer[size];
            }
        };

        public static GetUnbindInfoAnswer parseJson(String text) {
            return GsonUtils.fromJson(text, GetUnbindInfoAnswer.class);
        }

        /**
         * Only the unBindInfo tip, in any case, counts as success.
         */
        public boolean isSuccessful() {
            return STATUS_UNBIND_INFO.equalsIgnoreCase(tip);
        }

        public String getMessage() {
            return result;
        }

        public String getNoteMessage() {
            return notice;
        }

        public UnbindInfo getUnbindInfo() {
            return info;
        }

        @Override
        public String toString() {
            return "GetUnbindInfoAnswer{" +
                    "result='" + result + '\'' +
                    ", tip='" + tip + '\'' +
                    ", notice='" + notice + '\'' +
                    ", info=" + info +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(result);
            dest.writeString(tip);
            dest.writeString(notice);
            // writeParcelable also records the class name of info. A null info is written as null
            // and read back as null.
            dest.writeParcelable(info, flags);
        }

        /**
         * Has the same columns as UnbindApproveInfo except dept, with CREATION_DATE typed String.
         * It is Parcelable so it can travel inside GetUnbindInfoAnswer.
         */
        public static final class UnbindInfo implements Parcelable, IGsonEntity {
            public int TID;
            public String EMP_CODE; // 员工号
            public String DEVICE_CODE; // 设备号
            public String PHONE_NO; // 手机号码
            public long BIND_TIME; // 绑定时间
            public String SECURITY_CODE; // 验证码
            public int STATUS; // 状态
            public int UNBIND_STATUS; // 状态
            public String CREATE_USER; // 创建人
            public String CREATION_DATE; // 创建日期
            public String LAST_UPDATE_USER; // 更新人
            public long LAST_UPDATE_DATE; // 更新日期
            public String PNAME; // 人员名称


            public UnbindInfo() {
            }

            /**
             * This mix of ints, strings and longs must follow writeToParcel exactly. Reading a
             * string slot as an int would corrupt every later field.
             */
            protected UnbindInfo(Parcel in) {
                TID = in.readInt();
                EMP_CODE = in.readString();
                DEVICE_CODE = in.readString();
                PHONE_NO = in.readString();
                BIND_TIME = in.readLong();
                SECURITY_CODE = in.readString();
                STATUS = in.readInt();
                UNBIND_STATUS = in.readInt();
                CREATE_USER = in.readString();
                CREATION_DATE = in.readString();
                LAST_UPDATE_USER = in.readString();
                LAST_UPDATE_DATE = in.readLong();
                PNAME = in.readString();
            }


            public static final Creator<UnbindInfo> CREATOR = new Creator<UnbindInfo>() {
                @Override
                public UnbindInfo createFromParcel(Parcel in) {
                    return new UnbindInfo(in);
                }

                @Override
                public UnbindInfo[] newArray(int size) {
                    return new UnbindInfo[size];
                }
            };

            @Override
            public String toString() {
                return "UnbindInfo{" +
                        "TID=" + TID +
                        ", EMP_CODE='" + EMP_CODE + '\'' +
                        ", DEVICE_CODE=" + DEVICE_CODE +
                        ", PHONE_NO='" + PHONE_NO + '\'' +
                        ", BIND_TIME=" + BIND_TIME +
                        ", SECURITY_CODE='" + SECURITY_CODE + '\'' +
                        ", STATUS=" + STATUS +
                        ", UNBIND_STATUS=" + UNBIND_STATUS +
                        ", CREATE_USER='" + CREATE_USER + '\'' +
                        ", CREATION_DATE=" + CREATION_DATE +
                        ", LAST_UPDATE_USER='" + LAST_UPDATE_USER + '\'' +
                        ", LAST_UPDATE_DATE=" + LAST_UPDATE_DATE +
                        ", PNAME='" + PNAME + '\'' +
                        '}';
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(TID);
                dest.writeString(EMP_CODE);
                dest.writeString(DEVICE_CODE);
                dest.writeString(PHONE_NO);
                dest.writeLong(BIND_TIME);
                dest.writeString(SECURITY_CODE);
                dest.writeInt(STATUS);
                dest.writeInt(UNBIND_STATUS);
                dest.writeString(CREATE_USER);
                dest.writeString(CREATION_DATE);
                dest.writeString(LAST_UPDATE_USER);
                dest.writeLong(LAST_UPDATE_DATE);
                dest.writeString(PNAME);
            }
        }
    }

    /**
     * Outcome of submitting an unbind request. As in BindCommitAnswer, the three checks are
     * independent and ignore case, and all three may be false for an unknown tip.
     */
    public class UnbindCommitAnswer implements IGsonEntity {

        static final String STATUS_UNBIND_SUCCESS = "unBindSuccess";
        static final String STATUS_UNBIND_FAILED = "unBindFail";
        static final String STATUS_UNBIND_SECURITY_CODE_ERROR = "securityCodeFail";

        public String result;
        public String tip;

        public static UnbindCommitAnswer parseJson(String text) {
            return GsonUtils.fromJson(text, UnbindCommitAnswer.class);
        }

        public boolean isSuccessful() {
            return STATUS_UNBIND_SUCCESS.equalsIgnoreCase(tip);
        }

        public boolean isSecurityCodeMismatch() {
            return STATUS_UNBIND_SECURITY_CODE_ERROR.equalsIgnoreCase(tip);
        }

        public boolean isFailed() {
            return STATUS_UNBIND_FAILED.equalsIgnoreCase(tip);
        }

        public String getMessage() {
            return result;
        }
    }

    /**
     * Outcome of approving or rejecting unbind requests. These checks use equals, so the tip must
     * match in case: "approveUnbindSuccess" passes but "ApproveUnbindSuccess" does not.
     */
    class UnbindApproveAnswer implements IGsonEntity {

        static final String STATUS_APPROVED = "approveUnbindSuccess";
        static final String STATUS_APPROVE_FAILED = "approveUnbindFail";
        static final String STATUS_REJECTED = "rejectUnbindSuccess";
        static final String STATUS_REJECTED_FAILED = "rejectUnbindFail";

        public String result;
        public String tip;

        public static UnbindApproveAnswer parseJson(String text) {
            return GsonUtils.fromJson(text, UnbindApproveAnswer.class);
        }

        public String getMessage() {
            return result;
        }

        public boolean approvedSuccessfully() {
            return STATUS_APPROVED.equals(tip);
        }

        public boolean approveFailed() {
            return STATUS_APPROVE_FAILED.equals(tip);
        }

        public boolean rejectedSuccessfully() {
            return STATUS_REJECTED.equals(tip);
        }

        public boolean rejectFailed() {
            return STATUS_REJECTED_FAILED.equals(tip);
        }
    }


    /**
     * approve true means approve and false means reject, applied to all given codes. The
     * constructor keeps the list reference exactly as passed.
     */
    class UnbindApproveSelection {

        public boolean approve;
        public List<String> codes;

        public UnbindApproveSelection(boolean approve, List<String> codes) {
            this.approve = approve;
            this.codes = codes;
        }

    }
}
