/*
 * Describes one remotely synced data set and how it is stored locally: a remote data code, a push
 * message channel, a local table, an identity column, a sort ordinal and the sync progress. The
 * static instances are the known data sets, and the static block sets their flags. Progress has
 * two states. A positive version means incremental updates are running. Otherwise snapInitData can
 * record a paged initial load in DataInitMeta, and finishedInitData moves that load's version into
 * version and drops it. The core accessors lock on the instance, while the flag accessors do not
 * lock.
 */
package com.ixmelor.android.agents;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixmelor.android.util.TimeUtils2;

public class LocalDataMeta implements Serializable,Comparable<LocalDataMeta>{
	private static final long serialVersionUID = -3940375564549779287L;
	/**
	 * The eight-argument form gives pageSize 5, reInitDelay 1 ms, version 0 and ordinal 1. The
	 * six-argument constants below leave pageSize and reInitDelay at 0, so unless reset they count
	 * as expired once any time passes after updateTime.
	 */
	public static final LocalDataMeta SelfApp=new  LocalDataMeta("android-app","APPS","T_APPINFO","AID",5,1L,0,0);
	public static final LocalDataMeta SelfEmployee=new  LocalDataMeta("employee","USER","S_EMPLOYEE","UID",0,8);
	public static final LocalDataMeta NewsType=new LocalDataMeta("newstype","NEWS_TYPE","T_NEWSTP","TID",0,3);
	public static final LocalDataMeta News=new  LocalDataMeta("news","NEWS","T_NEWS","TID",0,4);
	public static final LocalDataMeta Notify=new  LocalDataMeta("notify","NOTIFY","T_NOTIFY","TID",0,5);
	/**
	 * Notify_4, Notify_9 and Notify_31 share the message code and local table of Notify. Their
	 * data codes differ, so equals and hashCode keep them distinct, and the static block gives
	 * them data types 4, 9 and 31.
	 */
	public static final LocalDataMeta Notify_4=new  LocalDataMeta("notify/4","NOTIFY","T_NOTIFY","TID",0,5);
	public static final LocalDataMeta Notify_9=new  LocalDataMeta("notify/9","NOTIFY","T_NOTIFY","TID",0,5);
	public static final LocalDataMeta Notify_31=new  LocalDataMeta("notify/31","NOTIFY","T_NOTIFY","TID",0,5);
	public static final LocalDataMeta CoDocsType=new LocalDataMeta("codocstype","CODOCS_TYPE","T_CODOCSTP","TID",0,3);
	public static final LocalDataMeta CoDocs=new  LocalDataMeta("codocs","CODOCS","T_CODOCS","TID",0,4);
	public static final LocalDataMeta Remind=new  LocalDataMeta("remind","REMIND","T_REMINDS","AID",0,3);
	public static final LocalDataMeta VersionInfo=new LocalDataMeta("versioninfo", "VERSIONINFO", "T_VERSIONINFO", "NAME",0,3);
	public static final LocalDataMeta Email=new LocalDataMeta("email", "", "", "",0,0);//邮件
	public static final LocalDataMeta Standard=new LocalDataMeta("standard", "STANDARD", "T_STANDARD", "TID",0,3);//通用制度
	public static final LocalDataMeta WorkNewsType=new LocalDataMeta("worknewstype","WORKNEWS_TYPE","T_WORKNEWSTP","TID",0,3);
	public static final LocalDataMeta WorkNews=new  LocalDataMeta("worknews","WORKNEWS","T_WORKNEWS","TID",0,4);
	/**
	 * Negative ordinals such as -4 and -3 sort before every non-negative ordinal under compareTo.
	 */
	public static final LocalDataMeta clientApp = new LocalDataMeta("clientapp", "CLIENTAPP", "T_CLIENTAPP", "CODE",0,-4);
	public static final LocalDataMeta channelType = new LocalDataMeta("channeltp", "CHANNELTP", "T_CHANNELTP", "TID",0,-3);//栏目
	public static final LocalDataMeta channel = new LocalDataMeta("channel", "CHANNEL", "T_CHANNEL", "CODE",0,-3);//栏目
	public static final LocalDataMeta document = new LocalDataMeta("docs", "DOCUMENTS", "T_DOCUMENTS", "AID",0,5);//文档
	public static final LocalDataMeta GG = new LocalDataMeta("ggtable", "GGTABLE", "T_GGTABLE", "ID",0,10);
	public static final LocalDataMeta Employee = new LocalDataMeta("baseemployee", "BASE_EMPLOYEE", "T_EMPLOYEE", "aid",0,2);//人员
	public static final LocalDataMeta Unit = new LocalDataMeta("basedeptment", "BASE_DEPTMENT", "T_DEPTMENT", "struId",0,1);//单位
	public static final LocalDataMeta Organizational = new LocalDataMeta("baseemployeedeptment", "BASE_EMPLOYEE_DEPTMENT", "T_EMPLOYEE_DEPTMENT", "sid",0,3);//组织
	public static final LocalDataMeta Phone = new LocalDataMeta("basetel", "BASE_TEL", "T_TEL", "id",0,4);//底本电话
	
	public static final LocalDataMeta channelInfo = new LocalDataMeta("ecmDataInfo", "ECMDATAINFO", "T_CHANNELINFO", "CHANNELCODE",0, 5);//栏目信息
	public static final LocalDataMeta ThirdApp = new LocalDataMeta("thirdapp", "THIRDAPP", "T_THIRDAPP", "APP_ID",0, 6);// 第三方应用
	/**
	 * This has the same data code as ThirdApp but a different localName, so equals treats the two
	 * as different metas.
	 */
	public static final LocalDataMeta ThirdAppMenu = new LocalDataMeta("thirdapp", "THIRDAPPMENU", "T_APPMENU", "MENU_ID",0, 6);
	static{
		SelfEmployee.setUserOwner(true);
		Remind.setUserOwner(true);
		VersionInfo.setUserOwner(true);
		
		Email.setUserOwner(true);//邮件
		
		VersionInfo.setReInitDelay(1);
		
		Notify_31.setDataType(31);
		Notify_4.setDataType(4);
		Notify_9.setDataType(9);
		
		News.setAppendUserId(true);
		CoDocs.setAppendUserId(true);
		Notify_31.setAppendUserId(true);
		Notify_4.setAppendUserId(true);
		Notify_9.setAppendUserId(true);
		Notify.setAppendUserId(true);
		Standard.setAppendUserId(true);
		WorkNews.setAppendUserId(true);
		
		channel.setAppendAppCode(true);
		channelType.setAppendCcode(true);
		
		clientApp.setAppendClientApp(true);
		
		document.setDocument(true);
		
		channelInfo.setChannelInfo(true);
		
		Employee.setNewContact(true);
		Unit.setNewContact(true);
		Organizational.setNewContact(true);
		Phone.setNewContact(true);
		
		// 第三方应用
		ThirdApp.setThirdApp(true);
		// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. isLocalDataExpired compares elapsed time
		// against this, while VersionInfo's 1 ms makes it expire after almost any delay.
		ThirdApp.setReInitDelay(24 * 60 * 60 * 1000);
		ThirdAppMenu.setThirdApp(true);
		
	}
	private boolean appendUserId;//追加用户ID
	private boolean NewContact;//是否是新通讯录
	/**是否是栏目信息*/
	private boolean ichannelInfo;
	private boolean thirdApp;
	public static final String ARG_DATACODE="datacode";	
	public static final String ARG_MESSAGECODE="messagecode";			
	public static final String ARG_LOCALNAME="localname";
	public static final String ARG_IDENTITY="identity";	
	public static final String ARG_VERSION="version";	
	public static final String ARG_UPTIME="time";		
	public static final String ARG_ORDINAL="ordinal";
	public static final String ARG_UPFROM="from";
	public static final String ARG_INITSNAP="initsnap";
	public static final String ARG_UPCOUNT="count";
	public static final String ARG_PAGESIZE="pagesize";
	public static final int OnePickPageSize=512;
	public static final String UserOwnerFKName="";
	private static final String UserOwnerFKNames="";
	private long dateTime;
	private String queryType;//节点类型，附件
	private String[] channelsAppCode;
	private String channelsappCode;
	/**网站编码(置于栏文发布在多个网站上)**/
	private String[] channelsCcodes;
	private String channelsCcode;
	private boolean appendClientApp;
	private boolean appendAppCode;
	private boolean appendCcode;
	/**是否是文档附件**/
	private boolean iDocument;
	/**文档编码**/
	private String DocsCcode ;
	/**
	 * The getters and setters below lock on the instance, so a field read here sees the latest
	 * write from another thread's setter.
	 */
	public String getDataCode() {
		synchronized(this){
			return dataCode;
		}
	}
	void setDataCode(String dataCode) {
		synchronized(this){
			this.dataCode = dataCode;
		}
	}
	void setPageSize(int pageSize){
		synchronized(this){
			this.pageSize = pageSize;
		}
	}
	public String getMessageCode() {
		synchronized(this){
			return messageCode;
		}
	}
	public int getPageSize(){
		synchronized(this){
			return pageSize;
		}
	}
	void setMessageCode(String messageCode) {
		synchronized(this){
			this.messageCode = messageCode;
		}
	}
	public String getIdentityName() {
		synchronized(this){
			return identityName;
		}
	}
	void setIdentityName(String identityName) {
		synchronized(this){
			this.identityName = identityName;
		}
	}
	public int getVersion() {
		synchronized(this){
			return version;
		}
	}
	/**
	 * Setting any version, even 0, discards the initial-load snapshot, so an unfinished paged load
	 * is abandoned and isInitDataSnapped returns false afterwards.
	 */
	public void setVersion(int version) {
		synchronized(this){
			this.version = version;
			if(initMeta!=null)
				initMeta=null;
		}
	}
	public int getOrdinal(){
		synchronized(this){
			return ordinal;
		}
	}
	void setOrdinal(int ordinal){
		synchronized(this){
			this.ordinal=ordinal;
		}
	}
	public Date getUpdateTime() {
		synchronized(this){
			return updateTime;
		}
	}
	public String getLocalName() {
		synchronized(this){
			return localName;
		}
	}
	void setLocalName(String tableName) {
		synchronized(this){
			this.localName = tableName;
		}
	}
	public void setUpdateTime(Date updateTime) {
		synchronized(this){
			this.updateTime = updateTime;
		}
	}
	public DataInitMeta getInitMeta(){
		synchronized(this){
			return initMeta;
		}
	}
	/**
	 * Unlike the accessors above, these do not lock. In the shown code this delay is set only by
	 * constructors and the static block.
	 */
	public long getReInitDelay() {
		return reInitDelay;
	}
	void setReInitDelay(long reInitDelay) {
		this.reInitDelay = reInitDelay;
	}
	/**
	 * True when incremental updates are active or a partial initial load is recorded. Example:
	 * version 0 with a snapshot of count 100, from 41 and version2 7 returns true through the
	 * second test.
	 */
	public boolean isDataLocalRooted(){
		synchronized(this){
			//先check version. 之后 check for init time
			return getVersion()>0||isInitDataSnapped();
		}
	}
	/**
	 * A null updateTime counts as expired. Otherwise it is expired only when elapsed milliseconds
	 * strictly exceed reInitDelay. Example: a delay of 86,400,000 and an update 25 hours ago gives
	 * 90,000,000 > 86,400,000, so it returns true.
	 */
	public boolean isLocalDataExpired(){
		synchronized(this){
			return getUpdateTime()==null||(new Date().getTime()-getUpdateTime().getTime()>getReInitDelay());
		}
	}
	public boolean isDataLocalUpdating(){
		synchronized(this){
			return getVersion()>0;
		}
	}
	/**
	 * The snapshot counts only when count > 0, version2 > 0 and 1 < from < count. With count 100,
	 * from 41 returns true. From 1 (nothing loaded) and from 100 (from equals count) both return
	 * false.
	 */
	public boolean isInitDataSnapped(){
		synchronized(this){
			return initMeta!=null&&initMeta.getCount()>0&&initMeta.getVersion2()>0&&initMeta.getFrom()>1&&initMeta.getFrom()<initMeta.getCount();
		}
	}
	/**
	 * Turns a finished initial load into incremental mode by adopting the snapshot's remote
	 * version. If there is no snapshot, nothing happens. updateTime stays as snapInitData set it.
	 */
	public void finishedInitData(){
		synchronized(this){
			if(initMeta!=null){
				this.version=initMeta.getVersion2();
				initMeta=null;
			}
		}
	}
	/**
	 * Records the progress of a paged initial load. Calls with version <= 0, count <= 0 or from <=
	 * 1 are ignored. An existing snapshot object is reused. updateTime copies the snapshot time,
	 * which is the given time or now when null. Version is reset to 0, so isDataLocalUpdating
	 * returns false and status output shows the snapshot. From is not checked against count, so a
	 * from at or above count is stored, but isInitDataSnapped then reports false.
	 */
	public void snapInitData(int version,int count,int from,Date time){
		synchronized(this){
			if(version<=0||count<=0||from<=1)
				return;
			initMeta=initMeta==null?new DataInitMeta(this):initMeta;
			initMeta.setCount(count);
			initMeta.setFrom(from);
			initMeta.setTime(new Date());
			initMeta.setVersion2(version);
			initMeta.setTime(time==null?new Date():time);
			this.updateTime=initMeta.getTime2();
			this.version=0;
		}
	}

	/**
	 * Sorts by ascending ordinal using subtraction. Example: clientApp (-4) against NewsType (3)
	 * gives -7, so clientApp comes first.
	 */
	@Override
	public int compareTo(LocalDataMeta another) {
		return getOrdinal()-another.getOrdinal();
	}
	private String dataCode;//远程数据编码
	private String messageCode;//推送消息通道
	private String localName;
	private String identityName;
	/**
	 * Set to true by the static block for SelfEmployee, Remind, VersionInfo and Email.
	 */
	private boolean userOwner;//Employee 方式管理保有者
	/**
	 * A positive value means incremental updates are active. A value of 0 means none are active,
	 * either before any sync or during a snapshotted initial load.
	 */
	private int version;//远程最新版本
	private Date updateTime;
	private int ordinal;
	/**
	 * Minimum interval in milliseconds, compared against elapsed time since updateTime in
	 * isLocalDataExpired.
	 */
	private long reInitDelay;//最小更新时长ms
	private int pageSize;
	/**
	 * Stays -1 unless setDataType is called. The static block sets it only on Notify_4, Notify_9
	 * and Notify_31.
	 */
	private int dataType=-1;//通知分类
	/**
	 * Null unless an initial load is in progress. It is created by snapInitData and cleared by
	 * finishedInitData or setVersion.
	 */
	private DataInitMeta initMeta;
	/**
	 * A snapshot of one paged initial load: the remote version being loaded, the total row count,
	 * the next position and a timestamp. It holds its owning meta, and its equals and hashCode
	 * depend only on that meta.
	 */
	public static class DataInitMeta implements Serializable{
		private int version;//远程数据版本
		private int count;//初始化总条数
		/**
		 * toLastUpdateStatus shows from - 1 as the number of rows loaded. For example, from 41
		 * with count 100 displays 40/100.
		 */
		private int from;//上次更新序号
		private Date time;//上次初始化的初始化的时间戳
		private final LocalDataMeta meta;
		/**
		 * Used by LocalDataMeta.toJSONObject as the value of the "initsnap" key. The time is put
		 * as the Date object itself.
		 */
		public JSONObject toJSONObject2()throws JSONException{
			final JSONObject json=new JSONObject();
			json.put("version", getVersion2());
			json.put("count", getCount());
			json.put("from", getFrom());
			json.put("time", getTime2());
			return json;
		}
		/**
		 * Package-private so that snapshots are built inside this package, as snapInitData does.
		 */
		DataInitMeta(LocalDataMeta meta){
			this.meta=meta;
		}
		/**
		 * @return the count
		 */
		public int getCount() {
			return count;
		}
		/**
		 * @param count the count to set
		 */
		void setCount(int count) {
			synchronized(this){
				this.count = count;
			}
		}
		/**
		 * @return the last version2
		 */
		public int getVersion2() {
			synchronized(this){
				return version;
			}
		}
		/**
		 * @param version2 the last version2 to set
		 */
		void setVersion2(int version2) {
			synchronized(this){
				this.version = version2;
			}
		}
		/**
		 * @return the last from
		 */
		public int getFrom() {
			synchronized(this){
				return from;
			}
		}
		/**
		 * @param from the last from to set
		 */
		void setFrom(int from) {
			synchronized(this){
				this.from = from;
			}
		}
		/**
		 * @return the last time
		 */
		public Date getTime2() {
			synchronized(this){
				return time;
			}
		}
		/**
		 * @param time the last time to set
		 */
		void setTime(Date time) {
			synchronized(this){
				this.time = time;
			}
		}
		/**
		 * Hashes only the owning meta, so any two snapshots of the same meta hash alike whatever
		 * their progress.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((meta == null) ? 0 : meta.hashCode());
			return result;
		}
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			DataInitMeta other = (DataInitMeta) obj;
			if (meta == null) {
				if (other.meta != null)
					return false;
			} else if (!meta.equals(other.meta))
				return false;
			return true;
		}
		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("DataInitMeta [lastVersion=").append(version)
					.append(", lastCount=").append(count).append(", lastFrom=")
					.append(from).append(", lastTime=").append(time)
					.append(", dataCode=").append(meta.getDataCode())
					.append("]");
			return builder.toString();
		}
	}
	/**
	 * Leaves pageSize and reInitDelay at 0.
	 */
	public LocalDataMeta(String dataCode,String messageCode,String localName,String identity,int version,int ordinal) {
		this.dataCode = dataCode; this.messageCode=messageCode;this.localName=localName;this.identityName=identity;this.version=version;this.ordinal=ordinal;
	}
	/**
	 * Used by SelfApp to also set the page size and the re-init delay.
	 */
	public LocalDataMeta(String dataCode,String messageCode,String localName,String identity,int pageSize,long reInitDelay,int version,int ordinal) {
		this.dataCode = dataCode; this.messageCode=messageCode; this.reInitDelay=reInitDelay;this.localName=localName;this.identityName=identity;this.version=version;this.ordinal=ordinal;this.pageSize=pageSize;
	}
	public boolean isAppendUserId() {
		return appendUserId;
	}
	public void setAppendUserId(boolean appendUserId) {
		this.appendUserId = appendUserId;
	}
	public int getDataType() {
		return dataType;
	}
	public void setDataType(int dataType) {
		this.dataType = dataType;
	}
	public boolean isNewContact() {
		return NewContact;
	}
	public void setNewContact(boolean newContact) {
		NewContact = newContact;
	}
	public boolean isChannelInfo() {
		return ichannelInfo;
	}
	public void setChannelInfo(boolean ichannelInfo) {
		this.ichannelInfo = ichannelInfo;
	}
	public boolean isThirdApp() {
		return thirdApp;
	}
	public void setThirdApp(boolean thirdApp) {
		this.thirdApp = thirdApp;
	}
	public long getDateTime() {
		return dateTime;
	}
	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
	public String getQueryType() {
		return queryType;
	}
	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}
	public String[] getChannelsAppCode() {
		return channelsAppCode;
	}
	public void setChannelsAppCode(String[] channelsAppCode) {
		this.channelsAppCode = channelsAppCode;
	}
	public String getChannelsappCode() {
		return channelsappCode;
	}
	public String[] getChannelsCcodes() {
		return channelsCcodes;
	}
	/**
	 * 多操作字段
	 * @param channelsCcodes
	 */
	public void setChannelsCcodes(String[] channelsCcodes) {
		this.channelsCcodes = channelsCcodes;
	}
	/**
	 * 一对多字段
	 * @param channelsappCode
	 */
	public void setChannelsappCode(String channelsappCode) {
		this.channelsappCode = channelsappCode;
	}
	public String getChannelsCcode() {
		return channelsCcode;
	}
	/**单字段**/
	public void setChannelsCcode(String channelsCcode) {
		this.channelsCcode = channelsCcode;
	}
	public void setAppendClientApp(boolean appendClientApp) {
		this.appendClientApp = appendClientApp;
	}
	public void setAppendAppCode(boolean appendAppCode) {
		this.appendAppCode = appendAppCode;
	}
	public void setAppendCcode(boolean appendCcode) {
		this.appendCcode = appendCcode;
	}
	public boolean isAppendClientApp() {
		return appendClientApp;
	}
	public boolean isAppendAppCode() {
		return appendAppCode;
	}
	public boolean isAppendCcode() {
		return appendCcode;
	}
	public boolean isDocument() {
		return iDocument;
	}
	public void setDocument(boolean iDocument) {
		this.iDocument = iDocument;
	}
	public String getDocsCcode() {
		return DocsCcode;
	}
	public void setDocsCcode(String docsCcode) {
		DocsCcode = docsCcode;
	}
	/**
	 * 数据是用户对象?
	 * @return
	 */
	public boolean isUserOwner() {
		return userOwner;
	}
	void setUserOwner(boolean userOwner){
		this.userOwner=userOwner;
	}
	/**
	 * Pairs this meta with an attachment's guid and file name in a new LocalDataRecord.
	 */
	public LocalDataRecord getAttachmentMetaData(String attachmentGuid,String attachmentFileName){
		return new LocalDataRecord(this, attachmentGuid, attachmentFileName);
	}
	/**
	 * Combines dataCode, localName, channelsappCode, DocsCcode and dateTime with the prime 31,
	 * with nulls counting as 0. dateTime is reduced to 32 bits by XOR-ing its high half into its
	 * low half.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((dataCode == null) ? 0 : dataCode.hashCode());
		result = prime * result
				+ ((localName == null) ? 0 : localName.hashCode());
		result = prime
				* result
				+ ((channelsappCode == null) ? 0 : channelsappCode.hashCode());
		result = prime
		* result
		+ ((DocsCcode != null) ? DocsCcode.hashCode() : 0);
		result=prime*result+(int)(dateTime^(dateTime>>32));
		return result;
	}
	/**
	 * Two metas are equal when their dataCode and localName are both equal or both null. Every
	 * other field, including version, ordinal and flags, is ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LocalDataMeta other = (LocalDataMeta) obj;
		if (dataCode == null) {
			if (other.dataCode != null)
				return false;
		} else if (!dataCode.equals(other.dataCode))
			return false;
		if (localName == null) {
			if (other.localName != null)
				return false;
		} else if (!localName.equals(other.localName))
			return false;
		return true;
	}
	/**
	 * Example outputs: "v7, " plus the formatted update time when version is 7. "v7: 40/100" for a
	 * snapshot with version2 7, from 41 and count 100. An empty string when neither state applies.
	 */
	public String toLastUpdateStatus(){
		final StringBuilder builder=new StringBuilder();
		if(this.isDataLocalUpdating()){
			builder.append("v").append(getVersion()).append(", ").append(TimeUtils2.formatDateTime(getUpdateTime()));
		}else if(this.isInitDataSnapped()){
			final DataInitMeta initMeta=getInitMeta();
			builder.append("v").append(initMeta.getVersion2()).append(": ").append(initMeta.getFrom()-1).append("/").append(initMeta.getCount()).append("");
		}else
			builder.append("");
		return builder.toString();
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("LocalDataMeta [dataCode=").append(dataCode)
				.append(", messageCode=").append(messageCode)
				.append(", tableName=").append(localName)
				.append(", identityName=").append(identityName)
				.append(", userOwner=").append(userOwner).append(", version=")
				.append(version).append(", updateTime=").append(updateTime)
				.append(", ordinal=").append(ordinal).append("]");
		return builder.toString();
	}
	/**
	 * The six descriptive keys are always written. After that, either version plus update time
	 * (when updating) or the nested snapshot under "initsnap" is written, never both. A meta in
	 * neither state gets no progress keys.
	 */
	public JSONObject toJSONObject()throws JSONException{
		final JSONObject json=new JSONObject();
		json.put(ARG_DATACODE, getDataCode());
		json.put(ARG_MESSAGECODE, getMessageCode());
		json.put(ARG_LOCALNAME, getLocalName());
		json.put(ARG_IDENTITY, getIdentityName());
		json.put(ARG_PAGESIZE, getPageSize());
		json.put(ARG_ORDINAL, getOrdinal());
		if(isDataLocalUpdating()){
			json.put(ARG_VERSION, getVersion());
			json.put(ARG_UPTIME, getUpdateTime());
		}else if(isInitDataSnapped()){
			json.put(ARG_INITSNAP, getInitMeta().toJSONObject2());
		}
		return json;
	}
}
