/*
 * Holds one question text and its answers in the order they were added. After randomize, getAnswer
 * maps each display position through a shuffled permutation, and getCorrectAnswer reports where
 * the first-added answer, which counts as correct, ended up.
 */
import java.util.Vector;

public class Question {
    private String question;
    private Vector answers  = new Vector(4);
    private int[] order;
    private int correct;
    
    public void addAnswer(String a) { answers.addElement(a);     }
    public int getCorrectAnswer()   { return correct;            }
    
    public void randomize()         {   
        order = Rnd.getIntArray(answers.size());
        correct = 0;
        // Searches for the display position whose order entry is 0. With no answers the order
        // array is empty, so order[0] throws.
        while(order[correct] != 0)
            correct++;
    }
    
    public int  getAnswerCount()    { return answers.size();     }
    
    public String getAnswer(int no) {
        String s = null;
        if((no >= 0) && (no < answers.size())) {
            int  ano = (order != null ? order[no] : no);
            s = (String) answers.elementAt(ano);
        }
        return s;
    }
    
    public void   setQuestion(String q) { question = q;          }
    public String getQuestion()         { return question;       }
}
