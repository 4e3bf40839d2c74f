/*
 * Checks that QuestionSet parses the test file into questions with the right answer first, and
 * that an unreadable URL gives an empty set rather than an exception. It also checks that
 * randomize() reorders answers while getCorrectAnswer() still finds the right one, and that
 * Rnd.getIntArray(n) is a permutation of 0..n-1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import org.junit.Test;

/**
 * The question set format, and the shuffling that keeps the right answer known.
 */
public class QuestionSetTest {

  private static QuestionSet testSet() throws Exception {
    return new QuestionSet(new File("src/test/resources/test.txt").toURI().toURL());
  }

  @Test
  public void readsTheFileFormat() throws Exception {
    QuestionSet qs = testSet();
    // comments and blank lines skipped, "***" twice adds one question, no "***" after the last
    assertEquals(2, qs.getQuestionCount());
    assertEquals(77, qs.getID());
    Question q = qs.getQuestion(0);
    assertEquals("Q1?", q.getQuestion());
    assertEquals(2, q.getAnswerCount());
    assertEquals("Right1", q.getAnswer(0));
    assertEquals("Wrong1", q.getAnswer(1));
    assertEquals(3, qs.getQuestion(1).getAnswerCount());
  }

  @Test
  public void anUnreadableURLLeavesTheSetEmpty() throws Exception {
    assertEquals(0, new QuestionSet(new URL("file:/no/such/file.txt")).getQuestionCount());
  }

  @Test
  public void randomizeKeepsTheRightAnswer() throws Exception {
    QuestionSet qs = testSet();
    Question[] q = { qs.getQuestion(0), qs.getQuestion(1) };
    // Each run shuffles the already shuffled answers again, so the right answer's index must stay
    // correct across successive reorderings.
    for (int run = 0; run < 20; run++) {
      qs.randomize();
      assertEquals("Right1", q[0].getAnswer(q[0].getCorrectAnswer()));
      assertEquals("Right2", q[1].getAnswer(q[1].getCorrectAnswer()));
    }
  }

  @Test
  public void getIntArrayIsAPermutation() {
    // n starts at 0, so the empty array is covered; the seen flags reject duplicates and
    // out-of-range values, and n distinct values in 0..n-1 must be all of them.
    for (int n = 0; n < 8; n++) {
      int[] a = Rnd.getIntArray(n);
      boolean[] seen = new boolean[n];
      for (int i = 0; i < n; i++) {
        assertTrue(a[i] >= 0 && a[i] < n && !seen[a[i]]);
        seen[a[i]] = true;
      }
    }
  }
}
