/*
 * Empty model type with no fields or methods.
 */
package cn.evrivo.tianfutv.module.questions.bean;

public class QuizContent {
}
