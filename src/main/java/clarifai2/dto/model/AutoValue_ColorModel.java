/*
 * Final class for color models that forwards all seven constructor values to its parent and
 * redefines equals and hashCode. Only id, name, createdAt, appID and modelVersion take part, so
 * _outputInfo and client have no effect on whether two color models compare equal.
 */
package clarifai2.dto.model;

import clarifai2.api.ClarifaiClient;
import clarifai2.dto.model.output_info.OutputInfo;

import java.util.Date;

final class AutoValue_ColorModel extends $AutoValue_ColorModel {

  AutoValue_ColorModel(
      String id,
      String name,
      Date createdAt,
      String appID,
      ModelVersion modelVersion,
      OutputInfo _outputInfo,
      ClarifaiClient client) {
    super(id, name, createdAt, appID, modelVersion, _outputInfo, client);
  }

  @Override public final boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ColorModel) {
      ColorModel other = (ColorModel) o;
      // Works against any ColorModel through its accessors; a null value matches only a null in
      // the same position.
      return (this.id() == null ? other.id() == null : this.id().equals(other.id()))
          && (this.name() == null ? other.name() == null : this.name().equals(other.name()))
          && (this.createdAt() == null ? other.createdAt() == null : this.createdAt().equals(other.createdAt()))
          && (this.appID() == null ? other.appID() == null : this.appID().equals(other.appID()))
          && (this.modelVersion() == null ? other.modelVersion() == null : this.modelVersion().equals(other.modelVersion()));
    }
    return false;
  }

  @Override public final int hashCode() {
    // Mixes the same five values as equals by multiplying by 1000003 and then XORing, using 0 for
    // null, with int overflow wrapping.
    int h = 1;
    h *= 1000003;
    h ^= (id() == null) ? 0 : this.id().hashCode();
    h *= 1000003;
    h ^= (name() == null) ? 0 : this.name().hashCode();
    h *= 1000003;
    h ^= (createdAt() == null) ? 0 : this.createdAt().hashCode();
    h *= 1000003;
    h ^= (appID() == null) ? 0 : this.appID().hashCode();
    h *= 1000003;
    h ^= (modelVersion() == null) ? 0 : this.modelVersion().hashCode();
    return h;
  }
}
