/*
 * Carries the outcome of one background data task: a result code giving the task family and stage,
 * an optional error, payload, server count or item id, and the DCDatameta it concerns. Each family
 * owns one power-of-two flag, and its start, error and complete codes are that flag plus a small
 * offset, so the is*Task methods can recognise the family with a bitwise AND. Each set* method
 * assigns the code together with the fields of that stage and returns this, so a result can be
 * built and posted in one expression.
 */
package com.ixvolio.hbzydc.dataservice;

import java.io.Serializable;

public class DCDataTaskResult implements Serializable, Cloneable {

	/**
	 * Every synchronization code contains the 64 bit: 65 tasking, 66 error, 67 complete, 68
	 * cancel, 69 no task. For example 67 & 64 = 64, so isSyncTask is true.
	 */
	public static final int CancelSynchronization = 0x44;
	public static final int CompleteSynchronization = 0x43;
	public static final int ErrorSynchronization = 66;
	public static final int TASK_DATA_SYNC = 64;
	public static final int DataSyncTasking = 65;
	public static final int DataSyncNoTask = 69;

	/**
	 * For the entrance, report, favourite delete, favourite add and measure families the offsets
	 * are +1 start, +2 error and +3 complete.
	 */
	public static final int TASK_ENTRANCE_DATA = 128;
	public static final int StartEntranceTask = 129;
	public static final int ErrorEntranceTask = 130;
	public static final int CompleteEntranceTask = 131;
	public static final int TASK_REPORT_DATA = 256;
	public static final int StartReportDataTask = 257;
	public static final int ErrorReportDataTask = 258;
	public static final int CompleteReportDataTask = 259;
	public static final int TASK_DELETE_FAV = 512;
	public static final int StartDeleteFavTask = 513;
	public static final int ErrorDeleteFavTask = 514;
	public static final int CompleteDeleteFavTask = 515;
	public static final int TASK_ADD_FAV = 1024;
	public static final int StartAddFavTask = 1025;
	public static final int ErrorAddFavTask = 1026;
	public static final int CompleteAddFavTask = 1027;
	
	public static final int TASK_GET_MEASURE = 2048;
	public static final int StartGetMeasureTask = 2049;
	public static final int ErrorGetMeasureTask = 2050;
	public static final int CompleteGetMeasureTask = 2051;

	/**
	 * From here on the error and complete offsets are swapped to +1 start, +2 complete and +3
	 * error, e.g. 4098 complete and 4099 error for special data.
	 */
	public static final int TASK_SPECIAL_DATA = 4096;
	public static final int StartGetSpecialTask = 4097;
	public static final int ErrorGetSpecialTask = 4099;
	public static final int CompleteGetSpecialTask = 4098;
	public static final int TASK_SPECIAL_ENTRANCE_DATA = 8192;
	public static final int StartGetSpecialEntranceTask = 8193;
	public static final int ErrorGetSpecialEntranceTask = 8195;
	public static final int CompleteGetSpecialEntranceTask = 8194;
	
	public static final int TASK_FAV_REPORT_DATA = 16384;
	public static final int StartGetFavourTask = 16385;
	public static final int ErrorGetFavourTask = 16387;
	public static final int CompleteGetFavourTask = 16386;
	
    public static final int TASK_CROSS_ENTRANCE_DATA = 32768;
    public static final int StartGetCrossEntranceTask = 32769;
    public static final int ErrorGetCrossEntranceTask = 32771;
    public static final int CompleteGetCrossEntranceTask = 32770;
	
    public static final int TASK_CROSS_DATA = 65536;
    public static final int StartGetCrossTask = 65537;
    public static final int ErrorGetCrossTask = 65539;
    public static final int CompleteGetCrossTask = 65538;
    
    public static final int TASK_OVERVIEW_DATA = 131072;
    public static final int StartGetOverViewTask = 131073;
    public static final int ErrorGetOverViewTask = 131075;
    public static final int CompleteGetOverViewTask = 131074;
    
    public static final int TASK_THINK_DATA = 262144;
    public static final int StartGetThinkDataTask = 262145;
    public static final int ErrorGetThinkDataTask = 262147;
    public static final int CompleteGetThinkDataTask = 262146;
    
    /**
     * This flag has no start, error or complete codes and no setters in this class.
     */
    public static final int TASK_ALLTHINK_DATA = 524288;
	
	
	private static final long serialVersionUID = 3788389874857402866L;

	/**
	 * Set only by the one-argument constructor; null otherwise.
	 */
	private DCDatameta datameta;
	
	/**
	 * Stays 0 until a setter runs, and 0 matches no family flag, so every is*Task method returns
	 * false.
	 */
	private int resultCode;
	
	private Throwable error;
	
	private int serverCount = 0;
	
	/**
	 * Payload of a complete stage; it is typed as Object, so its type depends on the task that
	 * stored it.
	 */
	private Object result;
	
	/**
	 * Set only by the favourite-delete complete and error setters.
	 */
	private String id;
	
	public DCDataTaskResult() {
		super();
	}

	public DCDataTaskResult(DCDatameta datameta) {
		super();
		this.datameta = datameta;
	}
	
	/**
	 * Setters change only the fields they name, so a result, error or id set earlier on the same
	 * instance is kept.
	 */
	public DCDataTaskResult setDataSyncTasking(){
		
		this.resultCode = DataSyncTasking;
		
		return this;
	}
	
	/**
	 * Error stage of synchronization; codes 68 and 69 of that family have no setter here.
	 */
	public DCDataTaskResult setDataSyncError(Throwable e){
		this.error = e;
		this.resultCode = ErrorSynchronization;
		
		return this;
	}
	
	/**
	 * The only setter that writes serverCount, which otherwise stays 0.
	 */
	public DCDataTaskResult setDataSyncComplete(int serverCount){
		
		this.resultCode = CompleteSynchronization;
		this.serverCount = serverCount;
		
		return this;
	}
	
	public DCDataTaskResult setEntranceTasking(){
		this.resultCode = StartEntranceTask;
		
		return this;
	}
	
    public DCDataTaskResult setEntranceTaskComplete(Object result){
    	
    	this.resultCode = CompleteEntranceTask;
    	this.result = result;
    	
		return this;
	}
    
    public DCDataTaskResult setEntranceTaskingError(Throwable e){
    	
    	this.resultCode = ErrorEntranceTask;
    	this.error = e;
    	
		return this;
	}
    
    public DCDataTaskResult setGeneralDataTasking(){
    	this.resultCode = StartReportDataTask;
    	
		return this;
	}
    
    public DCDataTaskResult setGeneralDataTaskComplete(Object result){
    	
    	this.resultCode = CompleteReportDataTask;
    	this.result = result;
    	
		return this;
	}
    
    public DCDataTaskResult setGeneralDataTaskError(Throwable e){
    	
    	this.resultCode = ErrorReportDataTask;
    	this.error = e;
    	
		return this;
	}
    
    public DCDataTaskResult setFavourDataTasking(){
    	this.resultCode = StartGetFavourTask;
    	
		return this;
	}
    
    public DCDataTaskResult setFavourDataTaskComplete(Object result){
    	
    	this.resultCode = CompleteGetFavourTask;
    	this.result = result;
    	
		return this;
	}
    
    public DCDataTaskResult setFavourDataTaskError(Throwable e){
    	
    	this.resultCode = ErrorGetFavourTask;
    	this.error = e;
    	
		return this;
	}
    
    public DCDataTaskResult setDeleteFavTasking(){
    	
    	this.resultCode = StartDeleteFavTask;
    	
    	return this;
    }
    
    /**
     * Both the complete and the error setter record the id, so a failed delete still carries the
     * favourite it concerned.
     */
    public DCDataTaskResult setDeleteFavTaskComplete(String id){
    	this.resultCode = CompleteDeleteFavTask;
    	this.id = id;
    	
    	return this;
    }
    
    public DCDataTaskResult setDeleteFavTaskError(Throwable e, String id){
    	
    	this.resultCode = ErrorDeleteFavTask;
    	this.id = id;
    	this.error = e;
    	
    	return this;
    }
    
    public DCDataTaskResult setAddFavTasking(){
    	
    	this.resultCode = StartAddFavTask;
    	
    	return this;
    }
    
    /**
     * An add completes with no payload, so result keeps whatever it held.
     */
    public DCDataTaskResult setAddFavTaskComplete(){
    	this.resultCode = CompleteAddFavTask;
    	return this;
    }
    
    public DCDataTaskResult setAddFavTaskError(Throwable e){
    	
    	this.resultCode = ErrorAddFavTask;
    	this.error = e;
    	
    	return this;
    }
    
    public DCDataTaskResult setGetMeasureTasking(){
    	this.resultCode = StartGetMeasureTask;
		return this;
	}
    
    public DCDataTaskResult setGetMeasureTaskComplete(Object result){
    	this.result = result;
    	this.resultCode = CompleteGetMeasureTask;
		return this;
	}
    
    public DCDataTaskResult setGetMeasureTaskError(Throwable e){
    	this.resultCode = ErrorGetMeasureTask;
    	this.error = e;
    	
		return this;
	}
    
    /**
     * Special-data stages: 4097 start, 4098 complete with payload, 4099 error.
     */
    public DCDataTaskResult setStartGetSecialTask(){
    	
    	this.resultCode = StartGetSpecialTask;
    	
    	return this;
    }
    
    public DCDataTaskResult setCompleteGetSecialTask(Object result){
    	
    	this.result = result;
    	this.resultCode = CompleteGetSpecialTask;
    	
    	return this;
    }
    
    public DCDataTaskResult setErrorGetSecialTask(Throwable e){
    	
    	this.resultCode = ErrorGetSpecialTask;
    	this.error = e;
    	
    	return this;
    }
    
    public DCDataTaskResult setStartGetSecialEntranceTask(){
    	
    	this.resultCode = StartGetSpecialEntranceTask;
    	
    	return this;
    }
    
    public DCDataTaskResult setCompleteGetSecialEntranceTask(Object result){
    	
    	this.result = result;
    	this.resultCode = CompleteGetSpecialEntranceTask;
    	
    	return this;
    }
    
    public DCDataTaskResult setErrorGetSecialEntranceTask(Throwable e){
    	
    	this.resultCode = ErrorGetSpecialEntranceTask;
    	this.error = e;
    	
    	return this;
    }
    
    public DCDataTaskResult setStartGetCrossEntranceTask(){
    	this.resultCode = StartGetCrossEntranceTask;
		return this;
	}
    
    public DCDataTaskResult setCompleteGetCrossEntranceTask(Object result){
    	this.result = result;
    	this.resultCode = CompleteGetCrossEntranceTask;
		return this;
	}
    
    public DCDataTaskResult setErrorGetCrossEntranceTask(Throwable e){
    	this.resultCode = ErrorGetCrossEntranceTask;
    	this.error = e;
    	
		return this;
	}
    
    public DCDataTaskResult setStartGetCrossDataTask(){
    	
    	this.resultCode = StartGetCrossTask;
    	
    	return this;
    }
    
    public DCDataTaskResult setCompleteGetCrossDataTask(Object result){
    	
    	this.result = result;
    	this.resultCode = CompleteGetCrossTask;
    	
    	return this;
    }
    
    public DCDataTaskResult setErrorGetCrossDataTask(Throwable e){
    	
    	this.resultCode = ErrorGetCrossTask;
    	this.error = e;
    	
    	return this;
    }
    
    public DCDataTaskResult setStartGetOverviewTask(){
    	
    	this.resultCode = StartGetOverViewTask;
    	
    	return this;
    }
    
    public DCDataTaskResult setCompleteGetOverviewTask(Object result){
    	
    	this.result = result;
    	this.resultCode = CompleteGetOverViewTask;
    	
    	return this;
    }
    
    public DCDataTaskResult setErrorGetOverviewTask(Throwable e){
    	
    	this.resultCode = ErrorGetOverViewTask;
    	this.error = e;
    	
    	return this;
    }
    
    public DCDataTaskResult setStartGetThinkDataTask(){
    	
    	this.resultCode = StartGetThinkDataTask;
    	
    	return this;
    }
    
    public DCDataTaskResult setCompleteGetThinkDataTask(Object result){
    	
    	this.result = result;
    	this.resultCode = CompleteGetThinkDataTask;
    	
    	return this;
    }
    
    public DCDataTaskResult setErrorGetThinkDataTask(Throwable e){
    	
    	this.resultCode = ErrorGetThinkDataTask;
    	this.error = e;
    	
    	return this;
    }
    
	public Throwable getError() {
		return error;
	}

	public int getResultCode() {
		return resultCode;
	}

	public DCDatameta getMetaData() {
		return this.datameta;
	}
	
	/**
	 * Returns the payload stored by a complete setter, or null when none has run on this instance.
	 */
	public Object getRsult() {
		return result;
	}
	
	public int getServerCount() {
		return serverCount;
	}
	
	public String getId() {
		return this.id;
	}
	
	/**
	 * Mask test against the family flag: for resultCode 258 (report error), 258 & 256 is non-zero,
	 * while 258 & 128 is 0.
	 */
	public boolean isSyncTask(){
		return (resultCode & TASK_DATA_SYNC)!=0;
	}
	
	public boolean isEntranceTask(){
		return (resultCode & TASK_ENTRANCE_DATA)!=0;
	}
	
	public boolean isReportDataTask(){
		return (resultCode & TASK_REPORT_DATA)!=0;
	}
	

	/**
	 * Only six families have such checks; codes of the favourite-add, measure, favourite, cross,
	 * overview and think families have to be compared through getResultCode.
	 */
	public boolean isDeleteFavTask(){
		return (resultCode & TASK_DELETE_FAV)!=0;
	}
    
	public boolean isGetSpecialTask(){
		return (resultCode & TASK_SPECIAL_DATA)!=0;
	}
    
	public boolean isGetSpecialEntranceTask(){
		return (resultCode & TASK_SPECIAL_ENTRANCE_DATA)!=0;
	}



	/**
	 * Debug text listing every field; result and datameta are printed through their own toString.
	 */
	@Override
	public String toString() {
		return "DCDataTaskResult{" +
				"datameta=" + datameta +
				", resultCode=" + resultCode +
				", e=" + error +
				", serverCount=" + serverCount +
				", result=" + result +
				", id='" + id + '\'' +
				'}';
	}
}
