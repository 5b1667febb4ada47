/*
 * Holds one search response split into three paginated groups for doctors, departments and
 * hospitals, each a PaginationEntity of its entity type. It is Serializable and only stores and
 * returns the references it is given. A group that was never set stays null, so callers should
 * check each group before reading it.
 */
package com.neusoft.gopaync.function.search.data;

import com.neusoft.gopaync.function.department.data.BaseDeptEntity;
import com.neusoft.gopaync.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopaync.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopaync.function.pagination.PaginationEntity;

import java.io.Serializable;

/**
 *   在各模块查询时使用 得到的查询结果集合
 */
public class SResultDTO implements Serializable {

    /**
     * Fixed serialization id so stored instances stay readable across builds of this class.
     */
    private static final long serialVersionUID = -2320031553841935762L;
    private PaginationEntity<HisDoctorEntity> docts;
    private PaginationEntity<BaseDeptEntity> depts;
    private PaginationEntity<HisHospitalEntity> hoss;

    public PaginationEntity<HisDoctorEntity> getDocts() {
        return docts;
    }

    public void setDocts(PaginationEntity<HisDoctorEntity> docts) {
        this.docts = docts;
    }

    public PaginationEntity<BaseDeptEntity> getDepts() {
        return depts;
    }

    public void setDepts(PaginationEntity<BaseDeptEntity> depts) {
        this.depts = depts;
    }

    public PaginationEntity<HisHospitalEntity> getHoss() {
        return hoss;
    }

    public void setHoss(PaginationEntity<HisHospitalEntity> hoss) {
        this.hoss = hoss;
    }
}
