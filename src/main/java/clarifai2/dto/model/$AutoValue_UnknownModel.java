/*
 * Represents a model record of type UnknownModel as seven fixed values, with id and client
 * required and the rest optional. Construction happens either directly or via the nested Builder,
 * whose build() validates id and client and then calls the AutoValue_UnknownModel constructor.
 * Value equality, hashing and the string form all depend on those seven fields together, so they
 * must change in step.
 */
package clarifai2.dto.model;

import clarifai2.api.ClarifaiClient;
import clarifai2.dto.model.output_info.OutputInfo;

import java.util.Date;

abstract class $AutoValue_UnknownModel extends UnknownModel {

  private final String id;
  private final String name;
  private final Date createdAt;
  private final String appID;
  private final ModelVersion modelVersion;
  private final OutputInfo _outputInfo;
  private final ClarifaiClient client;

  /**
   * id and client are rejected with NullPointerException when null. The other five are accepted as
   * null and stored by reference.
   */
  $AutoValue_UnknownModel(
      String id,
      String name,
      Date createdAt,
      String appID,
      ModelVersion modelVersion,
      OutputInfo _outputInfo,
      ClarifaiClient client) {
    if (id == null) {
      throw new NullPointerException("Null id");
    }
    this.id = id;
    this.name = name;
    this.createdAt = createdAt;
    this.appID = appID;
    this.modelVersion = modelVersion;
    this._outputInfo = _outputInfo;
    // Checked after the optional fields are set; a throw here still means no object is returned.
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
   * Package-private accessors, reachable only from within clarifai2.dto.model.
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
    // All fields are concatenated, so the client's string form appears too, and null values print
    // as "null".
    return "UnknownModel{"
        + "id=" + id + ", "
        + "name=" + name + ", "
        + "createdAt=" + createdAt + ", "
        + "appID=" + appID + ", "
        + "modelVersion=" + modelVersion + ", "
        + "_outputInfo=" + _outputInfo + ", "
        + "client=" + client
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Works against any UnknownModel via its accessors. The required id and client are compared
    // without null guards, and each optional field is equal when both sides are null or equals
    // holds.
    if (o instanceof UnknownModel) {
      UnknownModel that = (UnknownModel) o;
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
    // Same multiply-and-XOR fold over the fields, reading them directly. A null field contributes
    // 0, so with name null that round leaves h as the previous value times 1000003. The int
    // arithmetic wraps on overflow.
    int h = 1;
    h *= 1000003;
    h ^= id.hashCode();
    h *= 1000003;
    h ^= (name == null) ? 0 : name.hashCode();
    h *= 1000003;
    h ^= (createdAt == null) ? 0 : createdAt.hashCode();
    h *= 1000003;
    h ^= (appID == null) ? 0 : appID.hashCode();
    h *= 1000003;
    h ^= (modelVersion == null) ? 0 : modelVersion.hashCode();
    h *= 1000003;
    h ^= (_outputInfo == null) ? 0 : _outputInfo.hashCode();
    h *= 1000003;
    h ^= client.hashCode();
    return h;
  }

  /**
   * Mutable and unchecked until build(); each setter overwrites the previous value and returns
   * this.
   */
  static final class Builder implements UnknownModel.Builder {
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
     * Takes every field reference from source, giving a starting point for a modified copy.
     */
    Builder(UnknownModel source) {
      this.id = source.id();
      this.name = source.name();
      this.createdAt = source.createdAt();
      this.appID = source.appID();
      this.modelVersion = source.modelVersion();
      this._outputInfo = source._outputInfo();
      this.client = source.client();
    }
    @Override
    public UnknownModel.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public UnknownModel.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public UnknownModel.Builder createdAt(Date createdAt) {
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public UnknownModel.Builder appID(String appID) {
      this.appID = appID;
      return this;
    }
    @Override
    public UnknownModel.Builder modelVersion(ModelVersion modelVersion) {
      this.modelVersion = modelVersion;
      return this;
    }
    @Override
    public UnknownModel.Builder _outputInfo(OutputInfo _outputInfo) {
      this._outputInfo = _outputInfo;
      return this;
    }
    @Override
    public UnknownModel.Builder client(ClarifaiClient client) {
      this.client = client;
      return this;
    }
    @Override
    public UnknownModel build() {
      // Collects each missing required name into one message, e.g. "Missing required properties:
      // id" when only id is absent, so every omission is reported in one exception.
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
      return new AutoValue_UnknownModel(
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
