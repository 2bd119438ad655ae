/*
 * String wrappers for the values a permission statement can list; valueFormat makes each a bare
 * JSON string, so DepartmentType("sales") is written as "sales".
 */
package selvovex.dtos.user

import play.api.libs.json.{Format, Json}

object UserPermissionValueTypes {
  case class DepartmentType(value: String)
  case class AppType(value: String)
  case class OrgHierarchyValue(value: String)

  implicit val departmentTypeFormat: Format[DepartmentType] = Json.valueFormat[DepartmentType]
  implicit val appTypeFormat: Format[AppType] = Json.valueFormat[AppType]
  implicit val orgHierarchyValueFormat: Format[OrgHierarchyValue] = Json.valueFormat[OrgHierarchyValue]
}
