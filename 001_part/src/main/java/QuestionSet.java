/*
 * Downloads a text file of questions from a URL, parses it into Question objects and serves them
 * by index. The constructor loads the text and hands it to parse. If loading fails, the set stays
 * empty. Blocks of lines separated by a *** line each become one question: the first line is the
 * question text and the following lines are its answers. Until randomize is called, getQuestion
 * maps indexes straight through. After that call, both the question order and each question's
 * answer order are shuffled.
 */
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

public class QuestionSet {
    private int id;
    private Vector questions = new Vector(10);
    private int[] order;
    
    public int getID() { return id; }
    
    public void randomize() {
        order = Rnd.getIntArray(questions.size());
        for(int i = 0; i < questions.size(); i++) {
            ((Question) questions.elementAt(i)).randomize();
        }
    }
    
    private void parse(String s) {
        Question q = new Question();
        // Splitting on both CR and LF skips blank lines, so CRLF and LF files parse alike.
        StringTokenizer st = new StringTokenizer(s, "\r\n");
        while(st.hasMoreTokens()) {
            s = st.nextToken().trim();
            if((s.length() > 0) && (!s.startsWith(";"))) {
                // A *** line closes the current question. Repeated separators with no question
                // text in between are ignored.
                if(s.startsWith("***")) {
                    if(q.getQuestion() != null) {
                        questions.addElement(q);
                        q = new Question();
                    }
                } else if(q.getQuestion() == null) {
                    // An all-digit line seen before a question's text sets the set id instead of
                    // starting a question. A later such line overwrites it.
                    if(isnumber(s))
                        id = Integer.parseInt(s);
                    else
                        q.setQuestion(s);
                } else
                    q.addAnswer(s);
            }
        }
        // The last question needs no trailing separator.
        if(q.getQuestion() != null)
            questions.addElement(q);
    }
    
    public int getQuestionCount() {
        return questions.size();
    }
    
    public QuestionSet(URL u) {
        String s = load(u);
        if(s != null)
            parse(s);
    }

    private String load(URL u) {
        InputStream is = null;
        try {
            StringBuffer sb = new StringBuffer(256);
            is = u.openStream();
            int i = is.read();
            while(i >= 0) {
                // Each byte becomes one char, so multi-byte encodings are not decoded.
                sb.append((char) i);
                i = is.read();
            }
            return sb.toString();
        }
        catch(IOException e) {
            System.out.println("### error loading question set: " + e);
        }
        finally {
            try { if(is != null) is.close(); } catch(IOException e) {}
        }
        return null;
    }
    
    public Question getQuestion(int no) {
        Question q = null;
        if((no >= 0) && (no < questions.size())) {
            int  qno = (order != null ? order[no] : no);
            q = (Question) questions.elementAt(qno);
        }
        return q;
    }
    
    private boolean isnumber(String s) {
        // An empty string is not a number. Signs and spaces are rejected too.
        boolean ret = s.length() > 0;
        for(int i = 0; ret && (i < s.length()); i++) {
            char c = s.charAt(i);
            if((c < '0') || (c > '9')) {
                ret = false;
            }
        }
        return ret;
    }
}
