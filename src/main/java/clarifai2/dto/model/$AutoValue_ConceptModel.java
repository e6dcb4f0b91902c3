/*
 * Keeps a concept model's seven properties in final fields and answers ConceptModel's abstract
 * accessors, equality, hash and string form from them. The nested Builder gathers the properties,
 * either from scratch or copied from an existing model. Its build() refuses to continue unless id
 * and client are set, then passes all seven to AutoValue_ConceptModel. The constructor enforces
 * the same two non-null rules, and the remaining five properties are optional.
 */
package clarifai2.dto.model;

import clarifai2.api.ClarifaiClient;
import clarifai2.dto.model.output_info.OutputInfo;

import java.util.Date;

abstract class $AutoValue_ConceptModel extends ConceptModel {

  private final String id;
  private final String name;
  private final Date createdAt;
  private final String appID;
  private final ModelVersion modelVersion;
  private final OutputInfo _outputInfo;
  private final ClarifaiClient client;

  $AutoValue_ConceptModel(
      String id,
      String name,
      Date createdAt,
      String appID,
      ModelVersion modelVersion,
      OutputInfo _outputInfo,
      ClarifaiClient client) {
    // A null id or client is rejected up front because equals and hashCode use both fields without
    // null guards.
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
   * Without public, this accessor and client() are visible only within clarifai2.dto.model, though
   * both still feed equals, hashCode and toString.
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
    return "ConceptModel{"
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
   * The argument may be any ConceptModel, and its fields are read through its accessors. A null
   * field equals only a null field. Differing clients alone make two models unequal.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ConceptModel) {
      ConceptModel that = (ConceptModel) o;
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
    // Mirrors equals field by field so that equal models hash alike: multiply by 1000003, XOR in
    // the field's hash, and use 0 for null, with int overflow wrapping. For id "c" (hash 99), the
    // first step gives 1000003 ^ 99 = 999968.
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
   * Holds values in plain mutable fields. Each setter returns this for chaining and accepts null,
   * so required values are checked only in build().
   */
  static final class Builder implements ConceptModel.Builder {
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
     * Starts from all seven values of the given model, which lets a caller adjust some of them and
     * build a separate model.
     */
    Builder(ConceptModel source) {
      this.id = source.id();
      this.name = source.name();
      this.createdAt = source.createdAt();
      this.appID = source.appID();
      this.modelVersion = source.modelVersion();
      this._outputInfo = source._outputInfo();
      this.client = source.client();
    }
    @Override
    public ConceptModel.Builder id(String id) {
      this.id = id;
      return this;
    }
    @Override
    public ConceptModel.Builder name(String name) {
      this.name = name;
      return this;
    }
    @Override
    public ConceptModel.Builder createdAt(Date createdAt) {
      this.createdAt = createdAt;
      return this;
    }
    @Override
    public ConceptModel.Builder appID(String appID) {
      this.appID = appID;
      return this;
    }
    @Override
    public ConceptModel.Builder modelVersion(ModelVersion modelVersion) {
      this.modelVersion = modelVersion;
      return this;
    }
    @Override
    public ConceptModel.Builder _outputInfo(OutputInfo _outputInfo) {
      this._outputInfo = _outputInfo;
      return this;
    }
    @Override
    public ConceptModel.Builder client(ClarifaiClient client) {
      this.client = client;
      return this;
    }
    @Override
    public ConceptModel build() {
      // Every missing required name is appended before any throw, so a single message lists them
      // all, such as "Missing required properties: id client". This turns the constructor's
      // NullPointerException into an IllegalStateException that names each field.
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
      return new AutoValue_ConceptModel(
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
