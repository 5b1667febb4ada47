package com.neusoft.gopaync.function.doctor.data;

/**
 * 医生职称
 */
public enum HisDoctorTitle {
    chiefPhysician,// 主任医师
    deputyChiefPhysician,// 副主任医师
    physician// 医师
}
