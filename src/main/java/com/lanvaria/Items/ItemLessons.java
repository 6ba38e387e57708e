/*
 * Carries one lesson as the lesson lists show and act on it: texts written straight into the cell,
 * the ids the reservation and seat calls need, and two numbers that drive the cell's button. Only
 * the two ints have defaults, both 0, so a lesson with them unset reads as a free lesson that is
 * not live.
 */
package com.lanvaria.Items;

import java.util.List;

/**
 * A lesson of one day as the lesson lists show it. codeValidation: 0 free, 1 reserved by the user, 2 status, 3 full.
 */
public class ItemLessons {

    /**
     * id goes to the room layout request, while lessonId goes to the meeting and live-reservation
     * requests, so the two are not interchangeable.
     */
    private String id;
    private String lessonId;
    private String name;
    private String disciplineId;
    private String disciplineName;
    private String idRoom;
    /**
     * In cine mode any value other than "0" sends a tap to the seat choice; it is compared with
     * equals, so it must not be null when cine mode is on.
     */
    private String roomType;
    private List<String> instructorIds;
    private String instructors;
    /**
     * After a reservation the day list is loaded again for this date.
     */
    private String date;
    private String hourStart;
    private String hourFinish;
    /**
     * Both are shown as "reserves/occupancy", so "8" and "20" show as "8/20".
     */
    private String reserves;
    private String occupancy;
    /**
     * Only "1" hides the reserves count; any other value shows it.
     */
    private String statusHideReserves;
    /**
     * 2 marks a live lesson; the type filter compares its decimal text with "0" or "2".
     */
    private int typeLesson;
    /**
     * Indexes the button's state texts and colours, so it must stay within 0 to 3.
     */
    private int codeValidation;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLessonId() {
        return lessonId;
    }

    public void setLessonId(String lessonId) {
        this.lessonId = lessonId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisciplineId() {
        return disciplineId;
    }

    public void setDisciplineId(String disciplineId) {
        this.disciplineId = disciplineId;
    }

    public String getDisciplineName() {
        return disciplineName;
    }

    public void setDisciplineName(String disciplineName) {
        this.disciplineName = disciplineName;
    }

    public String getIdRoom() {
        return idRoom;
    }

    public void setIdRoom(String idRoom) {
        this.idRoom = idRoom;
    }

    public String getRoomType() {
        return roomType;
    }

    public void setRoomType(String roomType) {
        this.roomType = roomType;
    }

    public List<String> getInstructorIds() {
        return instructorIds;
    }

    public void setInstructorIds(List<String> instructorIds) {
        this.instructorIds = instructorIds;
    }

    public String getInstructors() {
        return instructors;
    }

    public void setInstructors(String instructors) {
        this.instructors = instructors;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getHourStart() {
        return hourStart;
    }

    public void setHourStart(String hourStart) {
        this.hourStart = hourStart;
    }

    public String getHourFinish() {
        return hourFinish;
    }

    public void setHourFinish(String hourFinish) {
        this.hourFinish = hourFinish;
    }

    public String getReserves() {
        return reserves;
    }

    public void setReserves(String reserves) {
        this.reserves = reserves;
    }

    public String getOccupancy() {
        return occupancy;
    }

    public void setOccupancy(String occupancy) {
        this.occupancy = occupancy;
    }

    public String getStatusHideReserves() {
        return statusHideReserves;
    }

    public void setStatusHideReserves(String statusHideReserves) {
        this.statusHideReserves = statusHideReserves;
    }

    public int getTypeLesson() {
        return typeLesson;
    }

    public void setTypeLesson(int typeLesson) {
        this.typeLesson = typeLesson;
    }

    public int getCodeValidation() {
        return codeValidation;
    }

    public void setCodeValidation(int codeValidation) {
        this.codeValidation = codeValidation;
    }
}
