/*
 * Holds the seven values of a cluster model in final fields and supplies the accessors, equality,
 * hashing and text form that ClusterModel leaves abstract. A model is made either through the
 * constructor or through the nested Builder. The Builder's build() checks the two required values,
 * id and client, then passes all seven to AutoValue_ClusterModel. On both paths a null id or
 * client is refused, so those two fields are always non-null while the other five may be null.
 */
package clarifai2.dto.model;

import clarifai2.api.ClarifaiClient;
import clarifai2.dto.model.output_info.OutputInfo;

import java.util.Date;

abstract class $AutoValue_ClusterModel extends ClusterModel {

  private final String id;
  private final String name;
  private final Date createdAt;
  private final String appID;
  private final ModelVersion modelVersion;
  private final OutputInfo _outputInfo;
  private final ClarifaiClient client;

  $AutoValue_ClusterModel(
      String id,
      String name,
      Date createdAt,
      String appID,
      ModelVersion modelVersion,
      OutputInfo _outputInfo,
      ClarifaiClient client) {
    // A null id or client fails here at once, because equals and hashCode later call methods on
    // these two fields without null checks.
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    this.name = name;
    this.createdAt = createdAt;
    this.appID = appID;
    this.modelVersion = modelVersion;
    this._outputInfo = _outputInfo;
    if (client == null) {
      throw new NullPointerException("Null client");
    }
    this.client = client;
  }

  @Override
  public String id() {
    return id;
  }

  @Override
  public String name() {
    return name;
  }

  @Override
  public Date createdAt() {
    return createdAt;
  }

  @Override
  public String appID() {
    return appID;
  }

  @Override
  public ModelVersion modelVersion() {
    return modelVersion;
  }

  /**
   * Package-private, like client() below, so these two values can be read only inside
   * clarifai2.dto.model, yet they still count in equals, hashCode and toString.
   */
  @Override
  OutputInfo _outputInfo() {
    return _outputInfo;
  }

  @Override
  ClarifaiClient client() {
    return client;
  }

  @Override
  public String toString() {
    return "ClusterModel{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "createdAt=" + createdAt + ", "
        + "appID=" + appID + ", "
        + "modelVersion=" + modelVersion + ", "
        + "_outputInfo=" + _outputInfo + ", "
        + "client=" + client
        + "}";
  }

  /**
   * Accepts any ClusterModel, not just this class, and reads the other side through its accessors.
   * Nullable fields match when both are null. The client takes part too, so two models with the
   * same data but unequal clients are not equal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ClusterModel) {
      ClusterModel that = (ClusterModel) o;
      return (this.id.equals(that.id()))
           && ((this.name == null) ? (that.name() == null) : this.name.equals(that.name()))
           && ((this.createdAt == null) ? (that.createdAt() == null) : this.createdAt.equals(that.createdAt()))
           && ((this.appID == null) ? (that.appID() == null) : this.appID.equals(that.appID()))
           && ((this.modelVersion == null) ? (that.modelVersion() == null) : this.modelVersion.equals(that.modelVersion()))
           && ((this._outputInfo == null) ? (that._outputInfo() == null) : this._outputInfo.equals(that._outputInfo()))
           && (this.client.equals(that.client()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Goes through the fields in the same order as equals: multiply by 1000003, then XOR in the
    // next field's hash, with null counting as 0; int overflow simply wraps. Example: an id of "a"
    // (hash 97) gives 1000003 ^ 97 = 999970 after the first step.
    int h = 1;
    h *= 1000003;
    h ^= this.id.hashCode();
    h *= 1000003;
    h ^= (this.name == null) ? 0 : this.name.hashCode();
    h *= 1000003;
    h ^= (this.createdAt == null) ? 0 : this.createdAt.hashCode();
    h *= 1000003;
    h ^= (this.appID == null) ? 0 : this.appID.hashCode();
    h *= 1000003;
    h ^= (this.modelVersion == null) ? 0 : this.modelVersion.hashCode();
    h *= 1000003;
    h ^= (this._outputInfo == null) ? 0 : this._outputInfo.hashCode();
    h *= 1000003;
    h ^= this.client.hashCode();
    return h;
  }

  /**
   * Mutable and chainable: each setter stores what it is given, null included, and leaves every
   * check to build().
   */
  static final class Builder implements ClusterModel.Builder {
    private String id;
    private String name;
    private Date createdAt;
    private String appID;
    private ModelVersion modelVersion;
    private OutputInfo _outputInfo;
    private ClarifaiClient client;
    Builder() {
    }
    /**
     * Copies all seven values from an existing model, so a caller can change a few of them and
     * build a new model while the source stays as it was.
     */
    Builder(ClusterModel source) {
      this.id = source.id();
      this.name = source.name();
      this.createdAt = source.createdAt();
      this.appID = source.appID();
      this.modelVersion = source.modelVersion();
      this._outputInfo = source._outputInfo();
      this.client = source.client();
    }
    @Override
    public ClusterModel.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public ClusterModel.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public ClusterModel.Builder createdAt(Date createdAt) {
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public ClusterModel.Builder appID(String appID) {
      this.appID = appID;
      return this;
    }
    @Override
    public ClusterModel.Builder modelVersion(ModelVersion modelVersion) {
      this.modelVersion = modelVersion;
      return this;
    }
    @Override
    public ClusterModel.Builder _outputInfo(OutputInfo _outputInfo) {
      this._outputInfo = _outputInfo;
      return this;
    }
    @Override
    public ClusterModel.Builder client(ClarifaiClient client) {
      this.client = client;
      return this;
    }
    @Override
    public ClusterModel build() {
      // Gathers every missing name before throwing, so with both absent the message is "Missing
      // required properties: id client". This reports the gap as an IllegalStateException naming
      // the fields, instead of the constructor's NullPointerException.
      String missing = "";
      if (this.id == null) {
        missing += " id";
      }
      if (this.client == null) {
        missing += " client";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_ClusterModel(
          this.id,
          this.name,
          this.createdAt,
          this.appID,
          this.modelVersion,
          this._outputInfo,
          this.client);
    }
  }

}
