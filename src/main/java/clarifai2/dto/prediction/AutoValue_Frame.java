/*
 * Immutable value of a frame index, a long time and a non-null concept list, stored as the
 * reference passed in. equals compares against any Frame by these three fields. hashCode mixes
 * them with the multiplier 1000003, so two frames with equal lists hash alike.
 */
package clarifai2.dto.prediction;

import java.util.List;

final class AutoValue_Frame extends Frame {

  private final int index;
  private final long time;
  private final List<Concept> concepts;

  AutoValue_Frame(
      int index,
      long time,
      List<Concept> concepts) {
    this.index = index;
    this.time = time;
    if (concepts == null) {
      throw new NullPointerException("Null concepts");
    }
    this.concepts = concepts;
  }

  @Override
  public int index() {
    return index;
  }

  @Override
  public long time() {
    return time;
  }

  @Override
  public List<Concept> concepts() {
    return concepts;
  }

  @Override
  public String toString() {
    return "Frame{"
        + "index=" + index + ", "
        + "time=" + time + ", "
        + "concepts=" + concepts
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Frame) {
      Frame that = (Frame) o;
      return (this.index == that.index())
           && (this.time == that.time())
           && (this.concepts.equals(that.concepts()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    h ^= this.index;
    h *= 1000003;
    // Folds the long into the hash by XORing its high 32 bits onto its low 32 bits.
    h ^= (this.time >>> 32) ^ this.time;
    h *= 1000003;
    h ^= concepts.hashCode();
    return h;
  }

}
