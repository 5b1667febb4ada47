/*
 * Mutable holder for the fields of an appointment request: person, card, hospital, department,
 * doctor, schedule, time slot, payment method, diagnosis, password and medical type. Each accessor
 * reads or writes its field directly, with no validation. The Long ids stay null until set, and
 * first defaults to false.
 */
package com.neusoft.gopaync.function.appointment.data;

public class AppointmentInfo {
	private String personId;
	private String cardId;
	private Long hosId;
	private Long deptId;
	private Long doctorId;
	private Long scheduleId;
	private String timeintervalId;
	/**
	 * Stored as a Long id, with its display text kept separately in paymentMethodName.
	 */
	private Long paymentMethod;
	private String paymentMethodName;
	private boolean first;
	private String diagName;
	/**
	 * Held as a plain String for as long as the object lives.
	 */
	private String password;
	private String medicalType;

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getCardId() {
		return cardId;
	}

	public void setCardId(String cardId) {
		this.cardId = cardId;
	}

	public Long getHosId() {
		return hosId;
	}

	public void setHosId(Long hosId) {
		this.hosId = hosId;
	}

	public Long getDeptId() {
		return deptId;
	}

	public void setDeptId(Long deptId) {
		this.deptId = deptId;
	}

	public Long getDoctorId() {
		return doctorId;
	}

	public void setDoctorId(Long doctorId) {
		this.doctorId = doctorId;
	}

	public Long getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(Long scheduleId) {
		this.scheduleId = scheduleId;
	}

	public String getTimeintervalId() {
		return timeintervalId;
	}

	public void setTimeintervalId(String timeintervalId) {
		this.timeintervalId = timeintervalId;
	}

	public Long getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(Long paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getPaymentMethodName() {
		return paymentMethodName;
	}

	public void setPaymentMethodName(String paymentMethodName) {
		this.paymentMethodName = paymentMethodName;
	}

	public boolean isFirst() {
		return first;
	}

	public void setFirst(boolean first) {
		this.first = first;
	}

	public String getDiagName() {
		return diagName;
	}

	public void setDiagName(String diagName) {
		this.diagName = diagName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * The accessors are spelled getMdicalType and setMdicalType while the field is medicalType, so
	 * callers must use that spelling.
	 */
	public String getMdicalType() {
		return medicalType;
	}

	public void setMdicalType(String medicalType) {
		this.medicalType = medicalType;
	}

}
