/*
 * Pairs a numeric voice-instruction code with its recognized text, and is the type DataBase's
 * recognition listeners receive. The codes are static fields, with page commands numbered 1 to 13
 * and step commands 14 to 26.
 */
package com.branoro.ac.meisdk.common;

public class InstructionType {

    /**
     * These codes are plain static ints, not final, so they are not compile-time constants and
     * cannot be used as switch case labels. Each is computed once at class initialization, so
     * changing INSTRUCTION_UNKNOWN later does not move the others.
     */
    public static int INSTRUCTION_UNKNOWN = 0; // 未知指令
    // 翻页指令(1-13)
    public static int INSTRUCTION_PAGE_PREV = INSTRUCTION_UNKNOWN + 1; // 讲上一章
    /**
     * These are offsets from INSTRUCTION_UNKNOWN: with it at 0, INSTRUCTION_PAGE_NEXT is 2 and
     * INSTRUCTION_PAGE10 is 13.
     */
    public static int INSTRUCTION_PAGE_NEXT = INSTRUCTION_UNKNOWN + 2; // 讲下一章
    public static int INSTRUCTION_PAGE_LAST = INSTRUCTION_UNKNOWN + 3; // 讲最后一章
    public static int INSTRUCTION_PAGE1 = INSTRUCTION_UNKNOWN + 4; // 讲第一章
    public static int INSTRUCTION_PAGE2 = INSTRUCTION_UNKNOWN + 5; // 讲第二章
    public static int INSTRUCTION_PAGE3 = INSTRUCTION_UNKNOWN + 6; // 讲第三章
    public static int INSTRUCTION_PAGE4 = INSTRUCTION_UNKNOWN + 7; // 讲第四章
    public static int INSTRUCTION_PAGE5 = INSTRUCTION_UNKNOWN + 8; // 讲第五章
    public static int INSTRUCTION_PAGE6 = INSTRUCTION_UNKNOWN + 9; // 讲第六章
    public static int INSTRUCTION_PAGE7 = INSTRUCTION_UNKNOWN + 10; // 讲第七章
    public static int INSTRUCTION_PAGE8 = INSTRUCTION_UNKNOWN + 11; // 讲第八章
    public static int INSTRUCTION_PAGE9 = INSTRUCTION_UNKNOWN + 12; // 讲第九章
    public static int INSTRUCTION_PAGE10 = INSTRUCTION_UNKNOWN + 13; // 讲第十章
    // 步骤指令(14-26)
    public static int INSTRUCTION_STEP_PREV = INSTRUCTION_UNKNOWN + 14; // 讲上一步
    /**
     * Step codes continue right after the page codes, so INSTRUCTION_STEP_NEXT is 0 + 15 = 15 and
     * INSTRUCTION_STEP10 is 26.
     */
    public static int INSTRUCTION_STEP_NEXT = INSTRUCTION_UNKNOWN + 15; // 讲下一步
    public static int INSTRUCTION_STEP_LAST = INSTRUCTION_UNKNOWN + 16; // 讲最后一步
    public static int INSTRUCTION_STEP1 = INSTRUCTION_UNKNOWN + 17; // 讲第一步
    public static int INSTRUCTION_STEP2 = INSTRUCTION_UNKNOWN + 18; // 讲第二步
    public static int INSTRUCTION_STEP3 = INSTRUCTION_UNKNOWN + 19; // 讲第三步
    public static int INSTRUCTION_STEP4 = INSTRUCTION_UNKNOWN + 20; // 讲第四步
    public static int INSTRUCTION_STEP5 = INSTRUCTION_UNKNOWN + 21; // 讲第五步
    public static int INSTRUCTION_STEP6 = INSTRUCTION_UNKNOWN + 22; // 讲第六步
    public static int INSTRUCTION_STEP7 = INSTRUCTION_UNKNOWN + 23; // 讲第七步
    public static int INSTRUCTION_STEP8 = INSTRUCTION_UNKNOWN + 24; // 讲第八步
    public static int INSTRUCTION_STEP9 = INSTRUCTION_UNKNOWN + 25; // 讲第九步
    public static int INSTRUCTION_STEP10 = INSTRUCTION_UNKNOWN + 26; // 讲第十步
    private int mInstructionType; // 指令类型
    private String mInstructionText; // 指令文本

    /**
     * There is no range check, so any int is accepted, including values outside 0 to 26.
     */
    public InstructionType(int instructionType, String instructionText) {
        super();
        this.mInstructionType = instructionType;
        this.mInstructionText = instructionText;
    }

    public int getInstructionType() {
        return mInstructionType;
    }

    public void setInstructionType(int mInstructionType) {
        this.mInstructionType = mInstructionType;
    }

    public String getInstructionText() {
        return mInstructionText;
    }

    public void setInstructionText(String mInstructionText) {
        this.mInstructionText = mInstructionText;
    }
}
